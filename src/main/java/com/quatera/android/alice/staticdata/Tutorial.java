/*
 * Holds one tutorial line: its story, its order, a sentence in four languages, two character
 * numbers, a background file name and a flag. The plist constructor requires every key. The JSON
 * constructor fills in 0 or "" for any missing key. The sentence is chosen by a language value
 * passed in directly, not read from the stage.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.model.GameData;

public class Tutorial {
	public final int id;
	public final int story_id;
	public final int orders;
	public final String sentence1_en;
	public final String sentence1_zh;
	public final String sentence1_ja;
	public final String sentence1_ko;
	public final int left_character;
	public final int right_character;
	public final String background1_filename;
	public final int sell_flag;

	/**
	 * Strict parsing: an absent key gives NullPointerException and a wrong type gives
	 * ClassCastException, and TutorialHolder turns either one into an exit.
	 */
	public Tutorial(NSDictionary row) {
		this.id = ((NSNumber) row.objectForKey("id")).intValue();
		this.story_id = ((NSNumber) row.objectForKey("story_id")).intValue();
		this.orders = ((NSNumber) row.objectForKey("orders")).intValue();
		this.sentence1_en = ((NSString) row.objectForKey("sentence1_en")).getContent();
		this.sentence1_zh = ((NSString) row.objectForKey("sentence1_zh")).getContent();
		this.sentence1_ja = ((NSString) row.objectForKey("sentence1_ja")).getContent();
		this.sentence1_ko = ((NSString) row.objectForKey("sentence1_ko")).getContent();
		this.left_character = ((NSNumber) row.objectForKey("left_character")).intValue();
		this.right_character = ((NSNumber) row.objectForKey("right_character")).intValue();
		this.background1_filename = ((NSString) row.objectForKey("background1_filename")).getContent();
		this.sell_flag = ((NSNumber) row.objectForKey("sell_flag")).intValue();
	}

	/**
	 * Each missing key becomes 0 or the empty string instead of failing. For example, two rows
	 * that both lack "id" both get id 0, so in TutorialHolder the second overwrites the first.
	 */
	public Tutorial(JsonValue row) {
		this.id = row.getInt("id", 0);
		this.story_id = row.getInt("story_id", 0);
		this.orders = row.getInt("orders", 0);
		this.sentence1_en = row.getString("sentence1_en", "");
		this.sentence1_zh = row.getString("sentence1_zh", "");
		this.sentence1_ja = row.getString("sentence1_ja", "");
		this.sentence1_ko = row.getString("sentence1_ko", "");
		this.left_character = row.getInt("left_character", 0);
		this.right_character = row.getInt("right_character",0);
		this.background1_filename = row.getString("background1_filename", "");
		this.sell_flag = row.getInt("sell_flag", 0);
	}

	/**
	 * JA, ZH and KO select their own sentence, and every other value returns sentence1_en.
	 */
	public String getSentence1(GameData.Lang lang) {
		switch(lang) {
		case JA: return sentence1_ja;
		case ZH: return sentence1_zh;
		case KO: return sentence1_ko;
		default: return sentence1_en;
		}
	}
}
