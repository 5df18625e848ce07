/*
 * Holds one shrooms row of nine integers read from a plist dictionary. Besides the id and two
 * growth values, the row has three numbered proportion fields and three numbered given fields.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class Shrooms {
	public final int id;
	public final int grow_speed;
	public final int grow_interval;
	public final int pop_proportion1;
	public final int pop_proportion2;
	public final int pop_proportion3;
	public final int shrooms_given1;
	public final int shrooms_given2;
	public final int shrooms_given3;
	/**
	 * Casts each value to NSNumber, so a missing key throws NullPointerException and a non-number
	 * value throws ClassCastException. ShroomsHolder catches either one and exits.
	 */
	public Shrooms(NSDictionary row) {
		this.id = ((NSNumber) row.objectForKey("id")).intValue();
		this.grow_speed = ((NSNumber) row.objectForKey("grow_speed")).intValue();
		this.grow_interval = ((NSNumber) row.objectForKey("grow_interval")).intValue();
		this.pop_proportion1 = ((NSNumber) row.objectForKey("pop_proportion1")).intValue();
		this.pop_proportion2 = ((NSNumber) row.objectForKey("pop_proportion2")).intValue();
		this.pop_proportion3 = ((NSNumber) row.objectForKey("pop_proportion3")).intValue();
		this.shrooms_given1 = ((NSNumber) row.objectForKey("shrooms_given1")).intValue();
		this.shrooms_given2 = ((NSNumber) row.objectForKey("shrooms_given2")).intValue();
		this.shrooms_given3 = ((NSNumber) row.objectForKey("shrooms_given3")).intValue();
	}
}
