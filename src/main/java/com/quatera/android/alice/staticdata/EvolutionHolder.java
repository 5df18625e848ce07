/*
 * Loads the evolution table once from an internal plist array into a TreeMap keyed by row id, so
 * findAll iterates in ascending id order. Both finders call load first, and load returns early
 * once the map holds anything.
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

public class EvolutionHolder {
	private String name;

	private final SortedMap<Integer, Evolution> evolutions = new TreeMap<>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	private void load() {
		// The guard tests emptiness, so a file with zero rows leaves the map empty and gets
		// re-read and re-parsed on every later call.
		if (evolutions.size() > 0) {
			return;
		}
		FileHandle fh = Gdx.files.internal(name);
		try {
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				Evolution data = new Evolution(row);
				evolutions.put(data.id, data);
			}
			Platform.log("Evolution-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("Evolution.plist read error", ex);
			System.exit(-1);
		}
	}

	public Evolution findById(int id) {
		load();
		return evolutions.get(id);
	}

	public SortedMap<Integer, Evolution> findAll() {
		load();
		return evolutions;
	}
}
