/*
 * Loads the food table from the plist asset named by setPlist the first time either finder runs,
 * then answers from the cached id-sorted map.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;

import java.util.SortedMap;
import java.util.TreeMap;

public class FoodHolder {
	private String name;

	private final SortedMap<Integer, Food> foods = new TreeMap<Integer, Food>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	private void load() {
		if (foods.size() > 0) {
			return;
		}

		FileHandle fh = Gdx.files.internal(name);

		try {
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				Food data = new Food(row);
				// Rows sharing an id replace one another, and the last one read wins.
				foods.put(data.id, data);
			}
			Platform.log("Food-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("Food.plist read error", ex);
			System.exit(-1);
		}
	}

	public Food findById(int id) {
		load();
		// Returns null for an id absent from the table.
		return foods.get(id);
	}

	public SortedMap<Integer, Food> findAll() {
		load();
		return foods;
	}
}
