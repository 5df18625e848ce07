/*
 * Holds one immutable row of bake-story data, built either from a property-list dictionary or from
 * a libGDX JSON object, and picks the sentence text for a display language. BakeStoryHolder
 * creates these while loading its file and indexes them by id. getSentence is the only behaviour
 * beyond the fields.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.model.GameData;

public class BakeStory {
	public final int id;
	public final int market_id;
	public final int orders;
	public final String sentence1_en;
	public final String sentence1_zh;
	public final String sentence1_ja;
	public final String sentence1_ko;
	public final String background1_filename;
	public final int left_character;
	public final int right_character;
	public final int sell_flag;
	public final int secret_chara;

	/**
	 * Every key must be present with the expected type. A missing key yields null, and the
	 * following intValue or getContent call throws; the holder's loader catches that, logs it and
	 * exits the process.
	 */
	public BakeStory(NSDictionary row) {
		id = ((NSNumber)row.objectForKey("id")).intValue();
		market_id = ((NSNumber)row.objectForKey("market_id")).intValue();
		orders = ((NSNumber)row.objectForKey("orders")).intValue();
		sentence1_en = ((NSString)row.objectForKey("sentence1_en")).getContent();
		sentence1_zh = ((NSString)row.objectForKey("sentence1_zh")).getContent();
		sentence1_ja = ((NSString)row.objectForKey("sentence1_ja")).getContent();
		sentence1_ko = ((NSString)row.objectForKey("sentence1_ko")).getContent();
		background1_filename = ((NSString)row.objectForKey("background1_filename")).getContent();
		left_character = ((NSNumber)row.objectForKey("left_character")).intValue();
		right_character = ((NSNumber)row.objectForKey("right_character")).intValue();
		sell_flag = ((NSNumber)row.objectForKey("sell_flag")).intValue();
		secret_chara = ((NSNumber)row.objectForKey("secret_chara")).intValue();
	}

	/**
	 * Unlike the dictionary constructor, missing keys do not throw here: numbers fall back to 0
	 * and strings to "". A row without sell_flag therefore gets 0 and is never returned by
	 * BakeStoryHolder.findByMarketId.
	 */
	public BakeStory(JsonValue row) {
		id = row.getInt("id", 0);
		market_id = row.getInt("market_id", 0);
		orders = row.getInt("orders", 0);
		sentence1_en = row.getString("sentence1_en", "");
		sentence1_zh = row.getString("sentence1_zh", "");
		sentence1_ja = row.getString("sentence1_ja", "");
		sentence1_ko = row.getString("sentence1_ko", "");
		background1_filename = row.getString("background1_filename", "");
		left_character = row.getInt("left_character", 0);
		right_character = row.getInt("right_character", 0);
		sell_flag = row.getInt("sell_flag", 0);
		secret_chara = row.getInt("secret_chara", 0);
	}

	/**
	 * Any language other than JA, KO or ZH falls through to the English sentence. A null lang
	 * makes the switch throw a NullPointerException.
	 */
	public String getSentence(GameData.Lang lang) {
		String sentence;
		switch (lang) {
			case JA:
				sentence = sentence1_ja;
				break;
			case KO:
				sentence = sentence1_ko;
				break;
			case ZH:
				sentence = sentence1_zh;
				break;
			default:
				sentence = sentence1_en;
				break;
		}
		return sentence;
	}
}
