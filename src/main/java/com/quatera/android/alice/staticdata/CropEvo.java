/*
 * Holds one immutable crop-evolution row read from a property-list dictionary: an id, a
 * required_shrooms count, and min_harvest, max_harvest and max_range values.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class CropEvo {
	public final int id;
	public final int required_shrooms;
	public final int min_harvest;
	public final int max_harvest;
	public final int max_range;

	/**
	 * Every key must be present; a missing one gives null, and the intValue call then throws a
	 * NullPointerException.
	 */
	public CropEvo(NSDictionary row) {
		id = ((NSNumber)row.objectForKey("id")).intValue();
		required_shrooms = ((NSNumber)row.objectForKey("required_shrooms")).intValue();
		min_harvest = ((NSNumber)row.objectForKey("min_harvest")).intValue();
		max_harvest = ((NSNumber)row.objectForKey("max_harvest")).intValue();
		max_range = ((NSNumber)row.objectForKey("max_range")).intValue();
	}
}
