/*
 * Holds an id and two percentage ints from one plist row. ShortTimePercentage and
 * HarvestUpPercentage are read from the keys short_time_percentage and harvest_up_percentage.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class Growing {
	public final int id;
	public final int ShortTimePercentage;
	public final int HarvestUpPercentage;

	public Growing(NSDictionary row) {
		id = ((NSNumber) row.objectForKey("id")).intValue();
		ShortTimePercentage = ((NSNumber) row.objectForKey("short_time_percentage")).intValue();
		HarvestUpPercentage = ((NSNumber) row.objectForKey("harvest_up_percentage")).intValue();
	}
}
