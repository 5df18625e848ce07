/*
 * Holds one row of evolution data as eight immutable ints, each read from the same-named key of a
 * plist dictionary.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class Evolution {
	public final int id;
	public final int evo_sec;
	public final int evo_cost;
	public final int crop_id1;
	public final int crop_id2;
	public final int crop_lv1;
	public final int crop_lv2;
	public final int orders;

	/**
	 * Every key must be present and hold a number. A missing key or another value type makes the
	 * constructor throw, and the holder then exits the process.
	 */
	public Evolution(NSDictionary row) {
		id = ((NSNumber) row.objectForKey("id")).intValue();
		evo_sec = ((NSNumber) row.objectForKey("evo_sec")).intValue();
		evo_cost = ((NSNumber) row.objectForKey("evo_cost")).intValue();
		crop_id1 = ((NSNumber) row.objectForKey("crop_id1")).intValue();
		crop_id2 = ((NSNumber) row.objectForKey("crop_id2")).intValue();
		crop_lv1 = ((NSNumber) row.objectForKey("crop_lv1")).intValue();
		crop_lv2 = ((NSNumber) row.objectForKey("crop_lv2")).intValue();
		orders = ((NSNumber) row.objectForKey("orders")).intValue();
	}
}
