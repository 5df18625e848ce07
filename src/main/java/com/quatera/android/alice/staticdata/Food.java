/*
 * Builds one immutable food row from a plist dictionary. The three sprite fields are read as
 * NSString content and the other seven as NSNumber values converted to int.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

public class Food {
	public final int id;
	public final String sprite_file;
	public final String sprite_evo1;
	public final String sprite_evo2;
	public final int snack_power;
	public final int boost_market;
	public final int orders;
	public final int grow_level;
	public final int food_range;
	public final int market_lv;

	/**
	 * Each key must exist with the matching plist type. Passing a number where a string is
	 * expected, or leaving a key out, throws, and FoodHolder turns that into process exit.
	 */
	public Food(NSDictionary row) {
		id = ((NSNumber) row.objectForKey("id")).intValue();
		sprite_file = ((NSString) row.objectForKey("sprite_file")).getContent();
		sprite_evo1 = ((NSString) row.objectForKey("sprite_evo1")).getContent();
		sprite_evo2 = ((NSString) row.objectForKey("sprite_evo2")).getContent();
		snack_power = ((NSNumber) row.objectForKey("snack_power")).intValue();
		boost_market = ((NSNumber) row.objectForKey("boost_market")).intValue();
		orders = ((NSNumber) row.objectForKey("orders")).intValue();
		grow_level = ((NSNumber) row.objectForKey("grow_level")).intValue();
		food_range = ((NSNumber) row.objectForKey("food_range")).intValue();
		market_lv = ((NSNumber) row.objectForKey("market_lv")).intValue();
	}
}
