/*
 * Parses the satchel plist lazily on the first lookup into a TreeMap keyed by id, iterated in
 * ascending id order. setPlist must come first, and a failure logs the error and exits the
 * process.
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

public class SatchelHolder {
	private final SortedMap<Integer, Satchel> satchels = new TreeMap<>();
	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		// The non-empty check doubles as the loaded flag, so an empty file is re-read on each
		// call, and a repeated id keeps only its last row.
		if (this.satchels.size() > 0) return;
		FileHandle fh = Gdx.files.internal(this.name);
		try {
			byte[] bytes = fh.readBytes();
			NSArray root = (NSArray) PropertyListParser.parse(bytes);
			int len = root.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				Satchel data = new Satchel(row);
				satchels.put(data.id, data);
			}
			Platform.log("Satchel-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("Satchel.plist read error", ex);
			System.exit(-1);
		}
	}

	public Satchel findById(int id) {
		load();
		return this.satchels.get(id);
	}
	public SortedMap<Integer, Satchel> findAll() {
		load();
		// The caller receives the live cache, not a copy.
		return this.satchels;
	}
}
