/*
 * Lazily loads house records from the plist named by setPlist into a map keyed and sorted by id,
 * and answers lookups from it; setPlist must run before the first lookup, and the file is read
 * only while the map is empty.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class HouseHolder {
	private final SortedMap<Integer, House> houses = new TreeMap<Integer, House>();
	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		if (houses.size() <= 0) {
			final FileHandle fh = Gdx.files.internal(name);
			try {
				final byte[] bytes = fh.readBytes();
				NSArray root = (NSArray) PropertyListParser.parse(bytes);
				int len = root.count();
				for (int i = 0; i < len; ++i) {
					NSDictionary row = (NSDictionary) root.objectAtIndex(i);
					House data = new House(row);
					// A later row with the same id replaces the earlier one.
					houses.put(data.id, data);
				}
				Platform.log("House-record count="+len);
			} catch (Exception ex) {
				Platform.logE("House.plist read error", ex);
				System.exit(-1);
			}
		}
	}

	public House findById(int id) {
		load();
		return houses.get(id);
	}

	public SortedMap<Integer, House> findAll() {
		load();
		// Returns the holder's own map, so changes made by callers affect every later lookup.
		return houses;
	}

	/**
	 * House IDから担当キャラクタのIDを抜き出す.<br>
	 * @param id House ID
	 * @return 担当キャラクタID
	 */
	public List<Integer> findByHouseId(int id) {
		load();
		ArrayList<Integer> result = new ArrayList<Integer>();
		// The id must exist: findById returns null for an unknown id, and the next line would then
		// throw.
		House house = findById(id);
		int id1 = house.invite_chara_1;
		int id2 = house.invite_chara_2;
		int id3 = house.invite_chara_3;
		int id4 = house.invite_chara_4;
		// Zero or negative slots are skipped while slot order is kept, e.g. slots 12, 0, 7, 0 give
		// [12, 7].
		if (id1 > 0) result.add(id1);
		if (id2 > 0) result.add(id2);
		if (id3 > 0) result.add(id3);
		if (id4 > 0) result.add(id4);
		return result;
	}
}
