/*
 * Holds an id and an expansion_heart value read as ints from one plist row. A missing or
 * non-numeric key throws.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class ExpansionHeart {
	public final int id;
	public final int expansion_heart;

	public ExpansionHeart(NSDictionary row) {
		id = ((NSNumber) row.objectForKey("id")).intValue();
		expansion_heart = ((NSNumber) row.objectForKey("expansion_heart")).intValue();
	}
}
