/*
 * Holds one quest record, built from either a plist dictionary or a libGDX JSON object, with its
 * texts stored once per language. The record is immutable, and its names and descriptions are
 * picked at call time from the game's current language. Both constructors read the same keys, and
 * neither supplies defaults, so a malformed row fails while it is being built. Equality depends on
 * id alone, so two records that share an id compare equal.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.gameobject.RootStage;

public class Quest {
	public final int id;
	public final int orders;
	public final int quest_type;
	public final int sd_id;
	public final int required_number;
	public final int required_lv;
	public final String name_en;
	public final String name_ja;
	public final String name_ko;
	public final String name_zh;
	public final String description_en;
	public final String description_ja;
	public final String description_ko;
	public final String description_zh;
	public final int xp;
	public final int coin;
	/**
	 * The five unlock ids are stored as five separate keys rather than a list, so each row must
	 * carry all five keys for either constructor to succeed.
	 */
	public final int unlock_quest_id_1;
	public final int unlock_quest_id_2;
	public final int unlock_quest_id_3;
	public final int unlock_quest_id_4;
	public final int unlock_quest_id_5;
	public final int sell_flag;
	public final int default_flag;

	/**
	 * Each value is cast before it is converted. A key absent from the row yields null and a
	 * NullPointerException, and a value of the wrong plist type yields a ClassCastException.
	 * Either one propagates to the caller, which in QuestHolder is caught there and ends the
	 * process.
	 */
	public Quest(NSDictionary row) {
		this.id = ((NSNumber) row.objectForKey("id")).intValue();
		this.orders = ((NSNumber) row.objectForKey("orders")).intValue();
		this.quest_type = ((NSNumber)row.objectForKey("quest_type")).intValue();
		this.sd_id = ((NSNumber)row.objectForKey("sd_id")).intValue();
		this.required_number = ((NSNumber)row.objectForKey("required_number")).intValue();
		this.required_lv = ((NSNumber)row.objectForKey("required_lv")).intValue();
		this.name_en = ((NSString) row.objectForKey("name_en")).getContent();
		this.name_ja = ((NSString) row.objectForKey("name_ja")).getContent();
		this.name_ko = ((NSString) row.objectForKey("name_ko")).getContent();
		this.name_zh = ((NSString) row.objectForKey("name_zh")).getContent();
		this.description_en = ((NSString) row.objectForKey("description_en")).getContent();
		this.description_ja = ((NSString) row.objectForKey("description_ja")).getContent();
		this.description_ko = ((NSString) row.objectForKey("description_ko")).getContent();
		this.description_zh = ((NSString) row.objectForKey("description_zh")).getContent();
		this.xp = ((NSNumber)row.objectForKey("xp")).intValue();
		this.coin = ((NSNumber)row.objectForKey("coin")).intValue();
		this.unlock_quest_id_1 = ((NSNumber)row.objectForKey("unlock_quest_id_1")).intValue();
		this.unlock_quest_id_2 = ((NSNumber)row.objectForKey("unlock_quest_id_2")).intValue();
		this.unlock_quest_id_3 = ((NSNumber)row.objectForKey("unlock_quest_id_3")).intValue();
		this.unlock_quest_id_4 = ((NSNumber)row.objectForKey("unlock_quest_id_4")).intValue();
		this.unlock_quest_id_5 = ((NSNumber)row.objectForKey("unlock_quest_id_5")).intValue();
		this.sell_flag = ((NSNumber)row.objectForKey("sell_flag")).intValue();
		this.default_flag = ((NSNumber)row.objectForKey("default_flag")).intValue();
	}

	/**
	 * libGDX getInt and getString without a default throw IllegalArgumentException when the child
	 * is missing. A JSON row therefore needs every key, unlike Tutorial's JSON constructor, which
	 * falls back to defaults.
	 */
	public Quest(JsonValue row) {
		this.id = row.getInt("id");
		this.orders = row.getInt("orders");
		this.quest_type = row.getInt("quest_type");
		this.sd_id = row.getInt("sd_id");
		this.required_number = row.getInt("required_number");
		this.required_lv = row.getInt("required_lv");
		this.name_en = row.getString("name_en");
		this.name_ja = row.getString("name_ja");
		this.name_ko = row.getString("name_ko");
		this.name_zh = row.getString("name_zh");
		this.description_en = row.getString("description_en");
		this.description_ja = row.getString("description_ja");
		this.description_ko = row.getString("description_ko");
		this.description_zh = row.getString("description_zh");
		this.xp = row.getInt("xp");
		this.coin = row.getInt("coin");
		this.unlock_quest_id_1 = row.getInt("unlock_quest_id_1");
		this.unlock_quest_id_2 = row.getInt("unlock_quest_id_2");
		this.unlock_quest_id_3 = row.getInt("unlock_quest_id_3");
		this.unlock_quest_id_4 = row.getInt("unlock_quest_id_4");
		this.unlock_quest_id_5 = row.getInt("unlock_quest_id_5");
		this.sell_flag = row.getInt("sell_flag");
		this.default_flag = row.getInt("default_flag");
	}

	/**
	 * JA, ZH and KO return their own field, and any other language value falls through to English.
	 * For example, lang KO returns name_ko.
	 */
	public String getName(RootStage rs) {
		switch(rs.gameData.lang) {
		case JA: return name_ja;
		case ZH: return name_zh;
		case KO: return name_ko;
		default: return name_en;
		}
	}

	/**
	 * Uses the same switch as getName, so a new language has to be added to both methods to keep
	 * the name and the description consistent.
	 */
	public String getDesc(RootStage rs) {
		switch(rs.gameData.lang) {
		case JA: return description_ja;
		case ZH: return description_zh;
		case KO: return description_ko;
		default: return description_en;
		}
	}
	
	/**
	 * The same reference is equal at once, and null fails the instanceof test and gives false.
	 * Otherwise only id is compared, so a record whose other fields differ but whose id matches
	 * still counts as equal.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = true;
		if (!(object instanceof Quest)) {
			result = false;
		} else if (object != this) {
			Quest quest = (Quest)object;
			if (this.id!= quest.id) {
				result = false;
			}
		}
		return result;
	}
}
