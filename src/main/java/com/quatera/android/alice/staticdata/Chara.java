/*
 * Holds one immutable character row, filled from a property-list dictionary or a libGDX JSON
 * object. It returns the character's name or quote in the language held by ro.gameData.lang.
 * Equality and hashing use only the id, so two Chara objects with the same id count as one in hash
 * sets and maps, whatever their other fields hold.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.gameobject.RootStage;

public class Chara {
	public final int id;
	public final int group_id;
	public final String card_sprite_file;
	public final String chara_sprite_file;
	public final int anim_frames;
	public final int sell_flag;
	public final String name_en;
	public final String name_ja;
	public final String name_ko;
	public final String name_zh;
	public final String char_quote_en;
	public final String char_quote_ja;
	public final String char_quote_ko;
	public final String char_quote_zh;
	public final String icon_image;
	public final int chara_type;
	public final int chara_level;
	public final int end_bake_story;

	/**
	 * A missing key gives null, and the following intValue or getContent throws; the holder's
	 * loader logs that and exits the process.
	 */
	public Chara(NSDictionary row) {
		id = ((NSNumber)row.objectForKey("id")).intValue();
		group_id = ((NSNumber)row.objectForKey("group_id")).intValue();
		card_sprite_file = ((NSString)row.objectForKey("card_sprite_file")).getContent();
		chara_sprite_file = ((NSString)row.objectForKey("chara_sprite_file")).getContent();
		anim_frames = ((NSNumber)row.objectForKey("anim_frames")).intValue();
		sell_flag = ((NSNumber)row.objectForKey("sell_flag")).intValue();
		name_en = ((NSString)row.objectForKey("name_en")).getContent();
		name_ja = ((NSString)row.objectForKey("name_ja")).getContent();
		name_ko = ((NSString)row.objectForKey("name_ko")).getContent();
		name_zh = ((NSString)row.objectForKey("name_zh")).getContent();
		char_quote_en = ((NSString)row.objectForKey("char_quote_en")).getContent();
		char_quote_ja = ((NSString)row.objectForKey("char_quote_ja")).getContent();
		char_quote_ko = ((NSString)row.objectForKey("char_quote_ko")).getContent();
		char_quote_zh = ((NSString)row.objectForKey("char_quote_zh")).getContent();
		icon_image = ((NSString)row.objectForKey("icon_image")).getContent();
		chara_type = ((NSNumber)row.objectForKey("chara_type")).intValue();
		chara_level = ((NSNumber)row.objectForKey("chara_level")).intValue();
		end_bake_story = ((NSNumber)row.objectForKey("end_bake_story")).intValue();
	}

	/**
	 * No defaults are given, so libGDX getInt and getString throw on a missing key, and each JSON
	 * row must carry all eighteen keys.
	 */
	public Chara(JsonValue row) {
		id = row.getInt("id");
		group_id = row.getInt("group_id");
		card_sprite_file = row.getString("card_sprite_file");
		chara_sprite_file = row.getString("chara_sprite_file");
		anim_frames = row.getInt("anim_frames");
		sell_flag = row.getInt("sell_flag");
		name_en = row.getString("name_en");
		name_ja = row.getString("name_ja");
		name_ko = row.getString("name_ko");
		name_zh = row.getString("name_zh");
		char_quote_en = row.getString("char_quote_en");
		char_quote_ja = row.getString("char_quote_ja");
		char_quote_ko = row.getString("char_quote_ko");
		char_quote_zh = row.getString("char_quote_zh");
		icon_image = row.getString("icon_image");
		chara_type = row.getInt("chara_type");
		chara_level = row.getInt("chara_level");
		end_bake_story = row.getInt("end_bake_story");
	}

	/**
	 * Returns the Japanese, Chinese or Korean name for those languages, and the English name for
	 * any other value of ro.gameData.lang.
	 */
	public String getName(final RootStage ro) {
		String name;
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
		}
		return name;
	}

	/**
	 * Chooses among the char_quote fields by the same language rule as getName, falling back to
	 * English.
	 */
	public String getDesc(final RootStage ro) {
		String desc;
		switch (ro.gameData.lang) {
			case JA:
				desc = char_quote_ja;
				break;
			case ZH:
				desc = char_quote_zh;
				break;
			case KO:
				desc = char_quote_ko;
				break;
			default:
				desc = char_quote_en;
		}
		return desc;
	}

	/**
	 * Compares only the id, matching hashCode, so Chara instances built from different rows or
	 * formats with the same id are equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Chara) {
			final Chara chara = (Chara)obj;
			return id == chara.id;
		} else {
			return false;
		}
	}

	/**
	 * Derived from the id alone, to agree with equals. For id 5 the hash is 296. Adding a constant
	 * wraps around one-to-one in int arithmetic, so distinct ids always give distinct hash codes.
	 */
	@Override
	public int hashCode() {
		return 291 + id;
	}
}
