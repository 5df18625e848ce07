/*
 * Holds one heart-shop row read from a plist dictionary or a JSON object, copying each named
 * column into an immutable public field so both loaders produce the same record shape. HeartHolder
 * builds these and groups them by spare1, and getDescription picks the description column that
 * matches the player's current language. Every column is required: a missing key or a value of the
 * wrong type makes a constructor throw, which the holder turns into a logged error and process
 * exit.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.gameobject.RootStage;

public class Heart {
	public final int id;
	public final int orders;
	public final String product_id;
	public final int virtual_currency;
	public final int tier;
	public final String cash;
	public final int discount_percentage;
	public final String discount_en;
	public final String discount_ja;
	public final String discount_ko;
	public final String discount_zh;
	public final String description_en;
	public final String description_ja;
	public final String description_ko;
	public final String description_zh;
	public final int sell_flag;
	public final int spare1;
	public final int spare2;
	public final int spare3;
	public final String spare4;
	public final String spare5;
	public final String spare6;

	/**
	 * Reads each key as the plist type its field needs; objectForKey yields null for an absent
	 * key, so the chained intValue or getContent call throws, and a key holding the other plist
	 * type fails the cast with ClassCastException.
	 */
	public Heart(NSDictionary data) {
		id = ((NSNumber) data.objectForKey("id")).intValue();
		orders = ((NSNumber) data.objectForKey("orders")).intValue();
		product_id = ((NSString) data.objectForKey("product_id")).getContent();
		virtual_currency = ((NSNumber) data.objectForKey("virtual_currency")).intValue();
		tier = ((NSNumber) data.objectForKey("tier")).intValue();
		cash = ((NSString) data.objectForKey("cash")).getContent();
		discount_percentage = ((NSNumber) data.objectForKey("discount_percentage")).intValue();
		discount_en = ((NSString) data.objectForKey("discount_en")).getContent();
		discount_ja = ((NSString) data.objectForKey("discount_ja")).getContent();
		discount_ko = ((NSString) data.objectForKey("discount_ko")).getContent();
		discount_zh = ((NSString) data.objectForKey("discount_zh")).getContent();
		description_en = ((NSString) data.objectForKey("description_en")).getContent();
		description_ja = ((NSString) data.objectForKey("description_ja")).getContent();
		description_ko = ((NSString) data.objectForKey("description_ko")).getContent();
		description_zh = ((NSString) data.objectForKey("description_zh")).getContent();
		sell_flag = ((NSNumber) data.objectForKey("sell_flag")).intValue();
		spare1 = ((NSNumber) data.objectForKey("spare1")).intValue();
		spare2 = ((NSNumber) data.objectForKey("spare2")).intValue();
		spare3 = ((NSNumber) data.objectForKey("spare3")).intValue();
		spare4 = ((NSString) data.objectForKey("spare4")).getContent();
		spare5 = ((NSString) data.objectForKey("spare5")).getContent();
		spare6 = ((NSString) data.objectForKey("spare6")).getContent();
	}

	/**
	 * Reads the same columns as the plist constructor through libGDX JsonValue getters, which
	 * throw IllegalArgumentException when a named child is absent, so a row missing any column
	 * aborts construction.
	 */
	public Heart(final JsonValue row) {
		id = row.getInt("id");
		orders = row.getInt("orders");
		product_id = row.getString("product_id");
		virtual_currency = row.getInt("virtual_currency");
		tier = row.getInt("tier");
		cash = row.getString("cash");
		discount_percentage = row.getInt("discount_percentage");
		discount_en = row.getString("discount_en");
		discount_ja = row.getString("discount_ja");
		discount_ko = row.getString("discount_ko");
		discount_zh = row.getString("discount_zh");
		description_en = row.getString("description_en");
		description_ja = row.getString("description_ja");
		description_ko = row.getString("description_ko");
		description_zh = row.getString("description_zh");
		sell_flag = row.getInt("sell_flag");
		spare1 = row.getInt("spare1");
		spare2 = row.getInt("spare2");
		spare3 = row.getInt("spare3");
		spare4 = row.getString("spare4");
		spare5 = row.getString("spare5");
		spare6 = row.getString("spare6");
	}

	/**
	 * Maps ro.gameData.lang to a column: JA, ZH and KO get their own text and every other value
	 * falls back to the English description, so a newly added language shows English until a case
	 * is added here.
	 */
	public String getDescription(RootStage ro) {
		final String desc;
		switch (ro.gameData.lang) {
		case JA:
			desc = description_ja;
			break;
		case ZH:
			desc = description_zh;
			break;
		case KO:
			desc = description_ko;
			break;
		default:
			desc = description_en;
			break;

		}
		return desc;
	}
}
