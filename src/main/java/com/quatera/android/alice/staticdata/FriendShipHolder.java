/*
 * Reads the friendship table once from an internal plist array into a TreeMap keyed by id.
 * findById and findAll both trigger that load and then share the cached map.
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

public class FriendShipHolder {
	private String name;

	private final SortedMap<Integer, FriendShip> friendShips = new TreeMap<>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	private void load() {
		if (friendShips.size() > 0) {
			return;
		}
		FileHandle fh = Gdx.files.internal(name);
		try {
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				FriendShip data = new FriendShip(row);
				friendShips.put(data.id, data);
			}
			Platform.log("FriendShip-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("FriendShip.plist read error", ex);
			// Any exception while reading, parsing or converting rows ends the process with status
			// -1.
			System.exit(-1);
		}
	}

	public FriendShip findById(int id) {
		load();
		return friendShips.get(id);
	}

	public SortedMap<Integer, FriendShip> findAll() {
		load();
		return friendShips;
	}
}
