/*
 * Lazily fills an id-keyed TreeMap from the plist asset named by setPlist and serves single-id
 * lookups and the whole sorted table from it.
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

public class ExpansionHeartHolder {
	private String name;

	private final SortedMap<Integer, ExpansionHeart> expansionHearts = new TreeMap<>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	private void load() {
		if (expansionHearts.size() > 0) {
			return;
		}
		FileHandle fh = Gdx.files.internal(name);
		try {
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				ExpansionHeart data = new ExpansionHeart(row);
				// A repeated id overwrites the earlier row, so the logged row count can exceed the
				// number of map entries.
				expansionHearts.put(data.id, data);
			}
			Platform.log("ExpansionHeart-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("ExpansionHeart.plist read error", ex);
			// Ends the process with status -1 on any exception, covering a missing file, a
			// non-array root, or a malformed row, rather than returning a partial table.
			System.exit(-1);
		}
	}

	public ExpansionHeart findById(int id) {
		load();
		return expansionHearts.get(id);
	}

	public SortedMap<Integer, ExpansionHeart> findAll() {
		load();
		return expansionHearts;
	}
}
