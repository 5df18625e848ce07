/*
 * Holds an id, expansion_price and shrooms_max, each read as an int from a plist dictionary. The
 * constructor throws if any key is missing or not a number.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class ExpansionPrice {
	public final int id;
	public final int expansion_price;
	public final int shrooms_max;

	public ExpansionPrice(NSDictionary row) {
		id = ((NSNumber) row.objectForKey("id")).intValue();
		expansion_price = ((NSNumber) row.objectForKey("expansion_price")).intValue();
		shrooms_max = ((NSNumber) row.objectForKey("shrooms_max")).intValue();
	}
}
