/*
 * Holds one immutable row of card-game settings for a stage: costs, rewards, card and shuffle
 * counts and related limits. Two constructors fill the same fields from either a property-list
 * dictionary or a libGDX JSON object. CardGameHolder chooses between them by file extension and
 * indexes the results by id.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

public class CardGame {
	public final int id;
	public final int stage_id;
	public final int food_id1;
	public final int food_id2;
	public final int food_id3;
	public final int cost_food1;
	public final int cost_food2;
	public final int cost_food3;
	public final int cost_coin;
	public final int subguest1;
	public final int subguest2;
	public final int get_xp;
	public final int get_coin;
	public final int get_character_bonus;
	public final int get_food;
	public final int extra_coin_appear;
	public final int extra_xp_appear;
	public final int heart_percentage;
	public final int get_heart;
	public final int matrix_type;
	public final int snack_pair_count;
	public final int chance_count;
	public final int chance_cards;
	public final int shuffle_cards;
	public final int turn_over_count;
	public final int no_shuffle_count;
	public final int cheat_count;
	public final int chara_get_percentage;
	public final int chara_get_count;
	public final int retry_cost_heart;
	public final String start_message_key;


	/**
	 * Reads each field by its key, in a different order from the declarations; this has no effect,
	 * since every key fills exactly one field. A missing key gives null, and the following
	 * intValue or getContent throws a NullPointerException, which the holder catches before
	 * exiting.
	 */
	public CardGame(NSDictionary row) {
		id = ((NSNumber)row.objectForKey("id")).intValue();
		chance_cards = ((NSNumber)row.objectForKey("chance_cards")).intValue();
		chance_count = ((NSNumber)row.objectForKey("chance_count")).intValue();
		cheat_count = ((NSNumber)row.objectForKey("cheat_count")).intValue();
		cost_coin = ((NSNumber)row.objectForKey("cost_coin")).intValue();
		cost_food1 = ((NSNumber)row.objectForKey("cost_food1")).intValue();
		cost_food2 = ((NSNumber)row.objectForKey("cost_food2")).intValue();
		cost_food3 = ((NSNumber)row.objectForKey("cost_food3")).intValue();
		food_id1 = ((NSNumber)row.objectForKey("food_id1")).intValue();
		food_id2 = ((NSNumber)row.objectForKey("food_id2")).intValue();
		food_id3 = ((NSNumber)row.objectForKey("food_id3")).intValue();
		subguest1 = ((NSNumber)row.objectForKey("subguest1")).intValue();
		subguest2 = ((NSNumber)row.objectForKey("subguest2")).intValue();
		get_coin = ((NSNumber)row.objectForKey("get_coin")).intValue();
		get_xp = ((NSNumber)row.objectForKey("get_xp")).intValue();
		get_character_bonus = ((NSNumber)row.objectForKey("get_character_bonus")).intValue();
		get_food = ((NSNumber)row.objectForKey("get_food")).intValue();
		extra_coin_appear = ((NSNumber)row.objectForKey("extra_coin_appear")).intValue();
		extra_xp_appear = ((NSNumber)row.objectForKey("extra_xp_appear")).intValue();
		heart_percentage = ((NSNumber)row.objectForKey("heart_percentage")).intValue();
		get_heart = ((NSNumber)row.objectForKey("get_heart")).intValue();
		matrix_type = ((NSNumber)row.objectForKey("matrix_type")).intValue();
		no_shuffle_count = ((NSNumber)row.objectForKey("no_shuffle_count")).intValue();
		shuffle_cards = ((NSNumber)row.objectForKey("shuffle_cards")).intValue();
		snack_pair_count = ((NSNumber)row.objectForKey("snack_pair_count")).intValue();
		stage_id = ((NSNumber)row.objectForKey("stage_id")).intValue();
		turn_over_count = ((NSNumber)row.objectForKey("turn_over_count")).intValue();
		chara_get_percentage = ((NSNumber)row.objectForKey("chara_get_percentage")).intValue();
		chara_get_count = ((NSNumber)row.objectForKey("chara_get_count")).intValue();
		retry_cost_heart = ((NSNumber)row.objectForKey("retry_cost_heart")).intValue();
		start_message_key = ((NSString)row.objectForKey("start_message_key")).getContent();
	}

	/**
	 * Has no fallback values: libGDX JsonValue.getInt and getString throw when a key is missing,
	 * so every row in the JSON file needs all thirty-one keys. This differs from BakeStory's JSON
	 * constructor, which substitutes 0 or "" for absent keys.
	 */
	public CardGame(JsonValue row) {
		id = row.getInt("id");
		stage_id = row.getInt("stage_id");
		food_id1 = row.getInt("food_id1");
		food_id2 = row.getInt("food_id2");
		food_id3 = row.getInt("food_id3");
		cost_food1 = row.getInt("cost_food1");
		cost_food2 = row.getInt("cost_food2");
		cost_food3 = row.getInt("cost_food3");
		cost_coin = row.getInt("cost_coin");
		subguest1 = row.getInt("subguest1");
		subguest2 = row.getInt("subguest2");
		get_xp = row.getInt("get_xp");
		get_coin = row.getInt("get_coin");
		get_character_bonus = row.getInt("get_character_bonus");
		get_food = row.getInt("get_food");
		extra_coin_appear = row.getInt("extra_coin_appear");
		extra_xp_appear = row.getInt("extra_xp_appear");
		heart_percentage = row.getInt("heart_percentage");
		get_heart = row.getInt("get_heart");
		matrix_type = row.getInt("matrix_type");
		snack_pair_count = row.getInt("snack_pair_count");
		chance_count = row.getInt("chance_count");
		chance_cards = row.getInt("chance_cards");
		shuffle_cards = row.getInt("shuffle_cards");
		turn_over_count = row.getInt("turn_over_count");
		no_shuffle_count = row.getInt("no_shuffle_count");
		cheat_count = row.getInt("cheat_count");
		chara_get_percentage = row.getInt("chara_get_percentage");
		chara_get_count = row.getInt("chara_get_count");
		retry_cost_heart = row.getInt("retry_cost_heart");
		start_message_key = row.getString("start_message_key");
	}
}
