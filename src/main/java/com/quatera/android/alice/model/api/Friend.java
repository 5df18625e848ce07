/*
 * Builds a friend entry from a plist dictionary row: four required string fields, a level parsed
 * from text that falls back to 0, and two timestamps shifted by a fixed nine hours.
 */
package com.quatera.android.alice.model.api;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class Friend {
	public final String code;
	public final String name;
	public int lv;
	public String apply;
	public String action_type;
	public long created;
	public long login;

	public Friend(NSDictionary row) {
		code = getString(row, "code");
		name = getString(row, "farm_name");
		try {
			// getInt returns null for a missing or non-numeric value; unboxing that null into int
			// throws, which is caught to give 0.
			lv = getInt(row, "lv");
		} catch (Exception e) {
			lv = 0;
		}
		apply = getString(row, "apply");
		action_type = getString(row, "action_type");
		created = getDate(row, "create");
		login = getDate(row, "update");
	}

	private Integer getInt(NSDictionary dict, String name) {
		Integer i = null;
		try {
			i = Integer.valueOf(getString(dict, name));
		} catch (Exception e) {
		}
		return i;
	}

	private String getString(NSDictionary dict, String name) {
		// A missing key throws NullPointerException, so code, farm_name, apply and action_type are
		// required.
		return ((NSString) dict.objectForKey(name)).getContent();
	}

	private long getDate(NSDictionary row, String name) {
		NSDate date = (NSDate) row.objectForKey(name);
		// A missing date gives 0; otherwise a fixed 32,400,000 ms (9 hours) is subtracted,
		// whatever the device time zone.
		return (date == null) ? 0 : (date.getDate().getTime() - 9 * 60 * 60 * 1000);
	}
}
