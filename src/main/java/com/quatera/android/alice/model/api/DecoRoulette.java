/*
 * Holds one deco roulette entry: id, start time, duration in hours, series titles and categories
 * in four languages, two prices, and up to nine paired deco ids and amounts. create decrypts the
 * bytes, parses them as a plist array and builds the entry from its first dictionary, returning
 * null on any failure. The public constructor builds a placeholder with fixed key-name texts,
 * prices 100 and 20, and empty lists. getSeriesTitle and getCategory pick by the game language and
 * fall back to English.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.utils.IntArray;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.utils.CryptUtil;

import java.util.Arrays;
import java.util.Date;

public class DecoRoulette {

	/**
	 * Caps the slots read to keys deco_id1..deco_id9 and amount1..amount9.
	 */
	private final int MAX_DECO_COUNT = 9;
	public final int id;
	public final Date start_time;
	public final int hour;
	public final String series_title_ja;
	public final String series_title_en;
	public final String series_title_ko;
	public final String series_title_zh;
	public final String category_ja;
	public final String category_en;
	public final String category_ko;
	public final String category_zh;
	public final int price;
	public final int first_price;
	public final int deco_ids[];
	public final int amounts[];

	/**
	 * start_time is used as given in epoch milliseconds, with none of the offset shift applied by
	 * the plist constructor.
	 */
	public DecoRoulette(int id, long start_time, int hour) {
		this.id = id;
		this.start_time = new Date(start_time);
		this.hour = hour;
		this.series_title_ja = "series_title_ja";
		this.series_title_en = "series_title_en";
		this.series_title_ko = "series_title_ko";
		this.series_title_zh = "series_title_zh";
		this.category_ja = "category_ja";
		this.category_en = "category_en";
		this.category_ko = "category_ko";
		this.category_zh = "category_zh";
		this.price = 100;
		this.first_price = 20;
		this.deco_ids = new int[0];
		this.amounts = new int[0];
	}

	/**
	 * A missing required key throws NullPointerException and a wrong type throws
	 * ClassCastException; create catches both.
	 */
	private DecoRoulette(NSDictionary dict) {
		this.id = ((NSNumber) dict.objectForKey("id")).intValue();
		long time = ((NSDate) dict.objectForKey("start_time")).getDate().getTime();
		// Subtracts the platform time zone's raw offset, ignoring daylight saving; with a +9h
		// offset the stored time moves 9 hours earlier.
		time -= Platform.getTimeZone().getRawOffset();
		this.start_time = new Date(time);
		this.hour = ((NSNumber) dict.objectForKey("hour")).intValue();
		this.series_title_ja = ((NSString) dict.objectForKey("series_title_ja")).getContent();
		this.series_title_en = ((NSString) dict.objectForKey("series_title_en")).getContent();
		this.series_title_ko = ((NSString) dict.objectForKey("series_title_ko")).getContent();
		this.series_title_zh = ((NSString) dict.objectForKey("series_title_zh")).getContent();
		this.category_ja = ((NSString) dict.objectForKey("category_ja")).getContent();
		this.category_en = ((NSString) dict.objectForKey("category_en")).getContent();
		this.category_ko = ((NSString) dict.objectForKey("category_ko")).getContent();
		this.category_zh = ((NSString) dict.objectForKey("category_zh")).getContent();
		this.price = ((NSNumber) dict.objectForKey("price")).intValue();
		this.first_price = ((NSNumber) dict.objectForKey("first_price")).intValue();

		String custom_format = "deco_id%s";
		String amount_format = "amount%s";
		IntArray deco_ids_wk = new IntArray(MAX_DECO_COUNT);
		IntArray amounts_wk = new IntArray(MAX_DECO_COUNT);
		// The list ends at the first gap: if deco_id3 is absent, slots 4 to 9 are ignored even
		// when present. A missing or zero amount also ends it, so deco_ids and amounts always have
		// equal length.
		for (int i = 0; i < MAX_DECO_COUNT; i++) {
			String custom_key = String.format(custom_format, (i + 1));
			NSObject custom_object = dict.objectForKey(custom_key);
			if (custom_object == null) {
				break;
			}

			String amount_key = String.format(amount_format, (i + 1));
			NSObject amount_object = dict.objectForKey(amount_key);
			if (amount_object == null) {
				break;
			}
			int amount = ((NSNumber) amount_object).intValue();
			if (amount == 0) {
				break;
			}
			deco_ids_wk.add(((NSNumber) custom_object).intValue());
			amounts_wk.add(amount);
		}
		this.deco_ids = deco_ids_wk.toArray();
		this.amounts = amounts_wk.toArray();
		Platform.log(Arrays.toString(this.deco_ids));
		Platform.log(Arrays.toString(this.amounts));
	}

	public static DecoRoulette create(byte[] plist_byte) {
		DecoRoulette roulette = null;
		try {
			// decode
			byte[] imbin = CryptUtil.decryptDat(plist_byte);

			NSArray array = (NSArray) PropertyListParser.parse(imbin);

			// Only the first element is used; an empty array throws, which is caught, and null is
			// returned.
			NSDictionary dict = ((NSDictionary) array.getArray()[0]);
			roulette = new DecoRoulette(dict);
		} catch (Exception ex) {
			Platform.logE("faild: load deco roulette data", ex);
		}
		// Null on any decrypt, parse or field error, so callers must check the result.
		return roulette;
	}

	public String getSeriesTitle(RootStage rootStage) {
		String titleStr;
		// The default branch covers English and any other language value.
		switch (rootStage.gameData.lang) {
		case JA:
			titleStr = series_title_ja;
			break;
		case KO:
			titleStr = series_title_ko;
			break;
		case ZH:
			titleStr = series_title_zh;
			break;
		default:
			titleStr = series_title_en;
			break;
		}
		return titleStr;
	}

	public String getCategory(RootStage rootStage) {
		String categoryStr;
		switch (rootStage.gameData.lang) {
		case JA:
			categoryStr = category_ja;
			break;
		case KO:
			categoryStr = category_ko;
			break;
		case ZH:
			categoryStr = category_zh;
			break;
		default:
			categoryStr = category_en;
			break;
		}
		return categoryStr;
	}
}
