/*
 * Loads the shrooms plist on the first lookup into a TreeMap keyed by id. Later lookups reuse the
 * map as long as it is non-empty. setPlist must be called before any finder, and a parse failure
 * is logged and ends the process.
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

public class ShroomsHolder {
	private final SortedMap<Integer, Shrooms> shroomsMap = new TreeMap<>();
	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		// An empty file leaves the map empty, so the next call reads the file again.
		if (this.shroomsMap.size() > 0) return;
		FileHandle fh = Gdx.files.internal(this.name);
		try {
			byte[] bytes = fh.readBytes();
			NSArray root = (NSArray) PropertyListParser.parse(bytes);
			int len = root.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				Shrooms data = new Shrooms(row);
				shroomsMap.put(data.id, data);
			}
			// Logs the array length, which is larger than the map size when ids repeat.
			Platform.log("Shrooms-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("Shrooms.plist read error", ex);
			System.exit(-1);
		}
	}

	public Shrooms findById(int id) {
		load();
		return this.shroomsMap.get(id);
	}

	public SortedMap<Integer, Shrooms> findAll() {
		load();
		// Returns the cached map itself, so changes made by a caller persist.
		return this.shroomsMap;
	}

}
