/*
 * Holds one satchel record parsed from a plist dictionary. The record carries level, limit and
 * cost values, four numbered amount fields, four numbered cost fields, a file name, and four
 * localized names. Only a plist constructor exists, which matches SatchelHolder reading plist
 * files only. The display name is picked from the game's current language.
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.quatera.android.alice.gameobject.RootStage;

public class Satchel {
	public final int id;
	public final int orders;
	public final int required_lv;
	public final int shroom_limit;
	public final int cost_coin;
	public final int cost_heart;
	public final String satchel_file;
	public final int shroom_amount1;
	public final int shroom_amount2;
	public final int shroom_amount3;
	public final int shroom_amount4;
	public final int shroom_cost1;
	public final int shroom_cost2;
	public final int shroom_cost3;
	public final int shroom_cost4;
	public final String name_en;
	public final String name_ja;
	public final String name_zh;
	public final String name_ko;
	/**
	 * Every key must be present with the right plist type. A missing key throws
	 * NullPointerException and a mismatched type throws ClassCastException, and SatchelHolder
	 * turns either one into a logged exit.
	 */
	public Satchel(NSDictionary row) {
		this.id = ((NSNumber) row.objectForKey("id")).intValue();
		this.orders = ((NSNumber) row.objectForKey("orders")).intValue();
		this.required_lv = ((NSNumber) row.objectForKey("required_lv")).intValue();
		this.shroom_limit = ((NSNumber) row.objectForKey("shroom_limit")).intValue();
		this.cost_coin = ((NSNumber) row.objectForKey("cost_coin")).intValue();
		this.cost_heart = ((NSNumber) row.objectForKey("cost_heart")).intValue();
		this.satchel_file = ((NSString) row.objectForKey("satchel_file")).getContent();
		this.shroom_amount1 = ((NSNumber) row.objectForKey("shroom_amount1")).intValue();
		this.shroom_amount2 = ((NSNumber) row.objectForKey("shroom_amount2")).intValue();
		this.shroom_amount3 = ((NSNumber) row.objectForKey("shroom_amount3")).intValue();
		this.shroom_amount4 = ((NSNumber) row.objectForKey("shroom_amount4")).intValue();
		this.shroom_cost1 = ((NSNumber) row.objectForKey("shroom_cost1")).intValue();
		this.shroom_cost2 = ((NSNumber) row.objectForKey("shroom_cost2")).intValue();
		this.shroom_cost3 = ((NSNumber) row.objectForKey("shroom_cost3")).intValue();
		this.shroom_cost4 = ((NSNumber) row.objectForKey("shroom_cost4")).intValue();
		this.name_en = ((NSString) row.objectForKey("name_en")).getContent();
		this.name_ja = ((NSString) row.objectForKey("name_ja")).getContent();
		this.name_zh = ((NSString) row.objectForKey("name_zh")).getContent();
		this.name_ko = ((NSString) row.objectForKey("name_ko")).getContent();
	}
	/**
	 * Follows the same language mapping as Quest.getName: JA, ZH and KO get their own name, and
	 * every other language gets name_en.
	 */
	public String getName(RootStage ro) {
		switch(ro.gameData.lang) {
		case JA: return name_ja;
		case ZH: return name_zh;
		case KO: return name_ko;
		default: return name_en;
		}
	}
}
