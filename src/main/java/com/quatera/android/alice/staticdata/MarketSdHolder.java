/*
 * Lazily loads market item records from the file named by setPlist into a map keyed and sorted by
 * id, parsing it as JSON when the name ends in ".json" and as a plist otherwise. Each row passes
 * through the DISABLED_ID check, which can force its sell_flag to 0, before it is stored; a later
 * row with the same id replaces the earlier one. Lookups trigger load, so setPlist must run first,
 * and the file is read only while the map is empty.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MarketSdHolder {
	// ここに含まれるIDは読み込み時にsell_flag=0とする.
	private static final int[] DISABLED_ID = new int[] {
	};
	private final SortedMap<Integer, MarketSd> marketsd = new TreeMap<Integer, MarketSd>();
	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		if (marketsd.size() <= 0) {
			if(name.endsWith(".json")) {
				loadJson();
			} else {
				loadPlist();
			}
		}
	}

	private void loadPlist() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final byte[] bytes = fh.readBytes();
			final NSArray root = (NSArray) PropertyListParser.parse(bytes);
			// Parse and mapping phases are timed separately, so the log shows how loading time
			// splits between them.
			final long parseTime = System.currentTimeMillis();
			Platform.logF("MarketSd.plist parse time : %d ms", parseTime-start);

			int len = root.count();
			for (int i = 0; i < len; ++i) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				MarketSd data = new MarketSd(row);
				// Linear scan of the disabled list; a match sets sell_flag to 0 and stops, so a
				// listed item is excluded by findByLv and findByEffectCode even if its row says 1.
				for(int id : DISABLED_ID) {
					if(data.id == id) {
						data.sell_flag = 0;
						break;
					}
				}
				marketsd.put(data.id, data);
			}
			Platform.log("MarketSd-record count="+len);
			final long end = System.currentTimeMillis();
			Platform.logF("MarketSd.plist mapping time : %d ms", end-parseTime);
		} catch (Exception ex) {
			Platform.logE("MarketSd.plist read error", ex);
			// Any read, parse or cast failure logs the exception and ends the process with status
			// -1.
			System.exit(-1);
		}
	}


	private void loadJson() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final JsonValue root = new JsonReader().parse(fh);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("MarketSd.json parse time : %d ms", parseTime-start);
			for(final JsonValue row : root) {
				final MarketSd data = new MarketSd(row);
				for(int id : DISABLED_ID) {
					if(data.id == id) {
						data.sell_flag = 0;
						break;
					}
				}
				marketsd.put(data.id, data);
			}

			Platform.log("MarketSd-record count="+marketsd.size());
			final long end = System.currentTimeMillis();
			Platform.logF("MarketSd.json mapping time : %d ms", end-parseTime);
		} catch (Exception ex) {
			Platform.logE("MarketSd.json read error", ex);
			System.exit(-1);
		}
	}

	public MarketSd findById(int id) {
		load();
		return marketsd.get(id);
	}

	public SortedMap<Integer, MarketSd> findAll() {
		load();
		// Returns the holder's own map, so caller changes are seen by later lookups.
		return marketsd;
	}

	/**
	 * 指定のレベルでアンロックされるアイテムの情報を返す.<br>
	 * sell_flagが1でないものを除く.<br>
	 * @param lv 判定対象レベル
	 * @return 指定のレベルでアンロックされるアイテムの情報
	 */
	public List<MarketSd> findByLv(int lv) {
		List<MarketSd> result = new ArrayList<MarketSd>();
		// findAll triggers load; its values come in ascending id order, so the result list is
		// ordered by id.
		for (MarketSd msd : findAll().values()) {
			if (msd.sell_flag == 1 && msd.required_lv == lv) {
				result.add(msd);
			}
		}
		return result;
	}

	/**
	 * 指定のEffect Codeのアイテム情報を返す.<br>
	 * sell_flagが1でないものを除く.<br>
	 * @param effect_code 対象Effect Code
	 * @return 対象アイテムの情報
	 */
	public List<MarketSd> findByEffectCode(int effect_code) {
		List<MarketSd> result = new ArrayList<MarketSd>();
		// Same filter and id ordering as findByLv, matching effect_code instead of required_lv.
		for (MarketSd msd : findAll().values()) {
			if (msd.sell_flag == 1 && msd.effect_code == effect_code) {
				result.add(msd);
			}
		}
		return result;
	}
}
