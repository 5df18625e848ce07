/*
 * Reads a plist asset whose root is an array of dictionaries, turns each row into a CropEvo keyed
 * by its id, and caches the result in a sorted map. setPlist must supply the asset path before
 * findById or findAll first calls load. That same single pass also records the highest id in
 * maxLv.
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

public class CropEvoHolder {
	private String name;

	private final SortedMap<Integer, CropEvo> foods = new TreeMap<>();

	/**
	 * Starts at 1 and only grows. getMaxLv does not call load, so it reads 1 until a find method
	 * has run.
	 */
	private int maxLv = 1;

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
				CropEvo data = new CropEvo(row);
				foods.put(data.id, data);
				if (data.id > maxLv) {
					maxLv = data.id;
				}
			}
			Platform.log("CropEvo-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("CropEvo.plist read error", ex);
			// Any failure here ends the process with status -1 instead of leaving a partial table.
			// Failures include an unreadable file, a root that is not an array, or a row with a
			// missing key.
			System.exit(-1);
		}
	}

	public CropEvo findById(int id) {
		load();
		return foods.get(id);
	}

	public SortedMap<Integer, CropEvo> findAll() {
		load();
		return foods;
	}

	public int getMaxLv() {
		return maxLv;
	}
}
