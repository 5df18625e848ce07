/*
 * Record for one market item row, built from either a plist dictionary or a JSON object with the
 * same column names, holding costs, rewards, timing, sizing, animation file names and localized
 * texts; every field except sell_flag is immutable. MarketSdHolder creates these, may reset
 * sell_flag after construction, and filters on sell_flag, required_lv and effect_code. getName and
 * getDesc pick localized text from the player's language, and getDefaultImageKey derives the image
 * key from thmb_file and sd_type.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.gameobject.RootStage;

public class MarketSd {
	public final int id;
	public final int crop_type;
	public final int sd_type;
	public final int cost_coin;
	public final int cost_jewel;
	public final int unlock_jewel;
	public final int price;
	public final int xp;
	public final int seconds;
	public final int group_code;
	public final int orders;
	public final int required_lv;
	/**
	 * Left non-final so MarketSdHolder can set it to 0 after construction for ids it disables;
	 * that holder's findByLv and findByEffectCode only return items whose value is 1.
	 */
	public int sell_flag;
	public final String name_ja;
	public final String name_en;
	public final String name_ko;
	public final String name_zh;
	public final String description_ja;
	public final String description_en;
	public final String description_ko;
	public final String description_zh;
	public final int effect_code;
	public final int regular_xp;
	public final int regular_coin;
	public final int regular_jewel;
	public final int whole_effect_percentage;
	public final int purchase_limit;
	public final int size;
	public final int size_type;
	public final int tall_item;
	public final String anime1_file;
	public final String anime2_file;
	public final String anime3_file;
	public final String anime4_file;
	public final String anime5_file;
	public final String thmb_file;
	public final int anime_speed;
	public final int default_flag;
	public final int rare;

	/**
	 * Reads keys in a different order from the JSON constructor, but each final field is assigned
	 * exactly once. Every key must exist with the matching plist type, since objectForKey yields
	 * null for an absent key and the chained call then throws, and a wrong type fails the cast.
	 */
	public MarketSd(NSDictionary data) {
		id = ((NSNumber) data.objectForKey("id")).intValue();
		crop_type = ((NSNumber) data.objectForKey("crop_type")).intValue();
		anime1_file = ((NSString) data.objectForKey("anime1_file")).getContent();
		anime2_file = ((NSString) data.objectForKey("anime2_file")).getContent();
		anime3_file = ((NSString) data.objectForKey("anime3_file")).getContent();
		anime4_file = ((NSString) data.objectForKey("anime4_file")).getContent();
		anime5_file = ((NSString) data.objectForKey("anime5_file")).getContent();

		cost_coin = ((NSNumber) data.objectForKey("cost_coin")).intValue() ;
		default_flag = ((NSNumber) data.objectForKey("default_flag")).intValue();
		description_en = ((NSString) data.objectForKey("description_en")).getContent();
		description_ja = ((NSString) data.objectForKey("description_ja")).getContent();
		description_ko = ((NSString) data.objectForKey("description_ko")).getContent();
		description_zh = ((NSString) data.objectForKey("description_zh")).getContent();
		effect_code  = ((NSNumber) data.objectForKey("effect_code")).intValue();
		group_code  = ((NSNumber) data.objectForKey("group_code")).intValue();

		cost_jewel  = ((NSNumber) data.objectForKey("cost_jewel")).intValue();
		unlock_jewel  = ((NSNumber) data.objectForKey("unlock_jewel")).intValue();

		name_en = ((NSString) data.objectForKey("name_en")).getContent();
		name_ja = ((NSString) data.objectForKey("name_ja")).getContent();
		name_ko = ((NSString) data.objectForKey("name_ko")).getContent();
		name_zh = ((NSString) data.objectForKey("name_zh")).getContent();
		orders  = ((NSNumber) data.objectForKey("orders")).intValue();

		price  = ((NSNumber) data.objectForKey("price")).intValue();
		purchase_limit  = ((NSNumber) data.objectForKey("purchase_limit")).intValue();
		regular_coin   = ((NSNumber) data.objectForKey("regular_coin")).intValue();
		regular_jewel  = ((NSNumber) data.objectForKey("regular_jewel")).intValue();
		regular_xp =  ((NSNumber) data.objectForKey("regular_xp")).intValue();

		required_lv = ((NSNumber) data.objectForKey("required_lv")).intValue();
		sd_type =  ((NSNumber) data.objectForKey("sd_type")).intValue();
		seconds =  ((NSNumber) data.objectForKey("seconds")).intValue();
		sell_flag =  ((NSNumber) data.objectForKey("sell_flag")).intValue();
		size  = ((NSNumber) data.objectForKey("size")).intValue();
		size_type =  ((NSNumber) data.objectForKey("size_type")).intValue();
		tall_item =  ((NSNumber) data.objectForKey("tall_item")).intValue();

		thmb_file = ((NSString) data.objectForKey("thmb_file")).getContent();
		anime_speed = ((NSNumber) data.objectForKey("anime_speed")).intValue();
		whole_effect_percentage =  ((NSNumber) data.objectForKey("whole_effect_percentage")).intValue();
		xp =  ((NSNumber) data.objectForKey("xp")).intValue();
		rare = ((NSNumber) data.objectForKey("rare")).intValue();
	}

	/**
	 * Reads the same columns via libGDX JsonValue getters, which throw IllegalArgumentException
	 * for an absent child, so one missing column aborts the row and, through the holder, the
	 * process.
	 */
	public MarketSd(final JsonValue row) {
		id = row.getInt("id");
		crop_type = row.getInt("crop_type");
		sd_type =  row.getInt("sd_type");
		cost_coin =  row.getInt("cost_coin");
		cost_jewel  = row.getInt("cost_jewel");
		unlock_jewel  = row.getInt("unlock_jewel");
		price  = row.getInt("price");
		xp =  row.getInt("xp");
		seconds =  row.getInt("seconds");
		group_code  = row.getInt("group_code");
		orders  = row.getInt("orders");
		required_lv = row.getInt("required_lv");
		sell_flag =  row.getInt("sell_flag");
		name_ja = row.getString("name_ja");
		name_en = row.getString("name_en");
		name_ko = row.getString("name_ko");
		name_zh = row.getString("name_zh");
		description_ja = row.getString("description_ja");
		description_en = row.getString("description_en");
		description_ko = row.getString("description_ko");
		description_zh = row.getString("description_zh");
		effect_code  = row.getInt("effect_code");
		regular_xp =  row.getInt("regular_xp");
		regular_coin   = row.getInt("regular_coin");
		regular_jewel  = row.getInt("regular_jewel");
		whole_effect_percentage =  row.getInt("whole_effect_percentage");
		purchase_limit  = row.getInt("purchase_limit");
		size  = row.getInt("size");
		size_type =  row.getInt("size_type");
		tall_item =  row.getInt("tall_item");
		anime1_file = row.getString("anime1_file");
		anime2_file = row.getString("anime2_file");
		anime3_file = row.getString("anime3_file");
		anime4_file = row.getString("anime4_file");
		anime5_file = row.getString("anime5_file");
		thmb_file = row.getString("thmb_file");
		anime_speed = row.getInt("anime_speed");
		default_flag = row.getInt("default_flag");
		rare = row.getInt("rare");
	}

	/**
	 * JA, ZH and KO use their own name column; every other language falls back to name_en, so
	 * adding a language needs a case here and in getDesc.
	 */
	public String getName(RootStage ro) {
		final String name;
		switch (ro.gameData.lang) {
		case JA:
			name = name_ja;
			break;
		case ZH:
			name = name_zh;
			break;
		case KO:
			name = name_ko;
			break;
		default:
			name = name_en;
			break;
		}
		return name;
	}

	/**
	 * Same language mapping as getName, applied to the description columns.
	 */
	public String getDesc(RootStage ro) {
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

	/**
	 * Only sd_type 4 and 5 get "_1.png" appended to thmb_file, e.g. thmb_file "abc" becomes
	 * "abc_1.png"; for every other type thmb_file is returned unchanged, so it must already be a
	 * complete image key.
	 */
	public String getDefaultImageKey() {
		if(sd_type == 4 || sd_type == 5) {
			return thmb_file+"_1.png";
		} else {
			return thmb_file;
		}
	}
}
