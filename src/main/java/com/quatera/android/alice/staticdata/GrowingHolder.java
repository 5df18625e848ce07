/*
 * Loads the growing table from the plist asset named by setPlist into an id-keyed TreeMap on first
 * use. It exposes only findById, so the full table is not returned.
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

public class GrowingHolder {
	private String name;

	private final SortedMap<Integer, Growing> growings = new TreeMap<>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	private void load() {
		if (growings.size() > 0) {
			return;
		}
		FileHandle fh = Gdx.files.internal(name);
		try {
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				Growing data = new Growing(row);
				growings.put(data.id, data);
			}
			Platform.log("Growing-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("Growing.plist read error", ex);
			// Exits the process with status -1 on any read, parse or row conversion failure.
			System.exit(-1);
		}
	}

	/**
	 * Each call goes through load, which returns at once after the map has been filled. An id not
	 * in the table gives null.
	 */
	public Growing findById(int id) {
		load();
		return growings.get(id);
	}
}
