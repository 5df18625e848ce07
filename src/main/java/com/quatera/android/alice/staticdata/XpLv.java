/*
 * Holds one experience-level row: five integers read from a plist dictionary.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class XpLv {
	public final int unlocking_lv;
	public final int id;
	public final int required_xp;
	public final int jewel;
	public final int story_id;

	/**
	 * A missing key throws NullPointerException and a non-number value throws ClassCastException.
	 * XpLvHolder logs either one and exits.
	 */
	public XpLv(NSDictionary row) {
		this.unlocking_lv = ((NSNumber) row.objectForKey("unlocking_lv")).intValue();
		this.id = ((NSNumber) row.objectForKey("id")).intValue();
		this.required_xp = ((NSNumber) row.objectForKey("required_xp")).intValue();
		this.jewel = ((NSNumber) row.objectForKey("jewel")).intValue();
		this.story_id = ((NSNumber) row.objectForKey("story_id")).intValue();
	}

}
