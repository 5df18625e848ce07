/*
 * Immutable record for one house row read from a plist dictionary, with localized names, a boost
 * rate, up to four invited character ids, a key character, an image and a required level. Identity
 * is the numeric id alone, so two instances with the same id are equal and hash alike.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.gameobject.RootStage;

public class House {
	public final int id;
	public final String name_en;
	public final String name_ja;
	public final String name_ko;
	public final String name_zh;
	public final int boost_rate;
	public final int invite_chara_1;
	public final int invite_chara_2;
	public final int invite_chara_3;
	public final int invite_chara_4;
	public final int key_chara;
	public final String house_image;
	public final int required_lv;

	/**
	 * Every key must be present with the right plist type; otherwise the cast or value call throws
	 * and HouseHolder exits.
	 */
	public House(NSDictionary data) {
		id = ((NSNumber) data.objectForKey("id")).intValue();
		name_en = ((NSString) data.objectForKey("name_en")).getContent();
		name_ja = ((NSString) data.objectForKey("name_ja")).getContent();
		name_ko = ((NSString) data.objectForKey("name_ko")).getContent();
		name_zh = ((NSString) data.objectForKey("name_zh")).getContent();
		boost_rate = ((NSNumber) data.objectForKey("boost_rate")).intValue();
		invite_chara_1 = ((NSNumber) data.objectForKey("invite_chara_1")).intValue();
		invite_chara_2 = ((NSNumber) data.objectForKey("invite_chara_2")).intValue();
		invite_chara_3 = ((NSNumber) data.objectForKey("invite_chara_3")).intValue();
		invite_chara_4 = ((NSNumber) data.objectForKey("invite_chara_4")).intValue();
		key_chara = ((NSNumber) data.objectForKey("key_chara")).intValue();
		house_image = ((NSString) data.objectForKey("house_image")).getContent();
		required_lv = ((NSNumber) data.objectForKey("required_lv")).intValue();
	}

	/**
	 * JA, ZH and KO select their own name; any other language falls back to name_en.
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

	@Override
	public boolean equals(Object o) {
		if (o instanceof House) {
			House chara = (House)o;
			return this.id == chara.id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Derived from id only, which keeps it consistent with equals; e.g. id 5 gives 224.
		return id+219;
	}
}
