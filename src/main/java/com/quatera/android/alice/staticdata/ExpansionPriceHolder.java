/*
 * Reads the expansion price table from an internal plist array on first lookup. Each row is stored
 * under its id in a TreeMap, which both finders then share.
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

public class ExpansionPriceHolder {
	private String name;

	private final SortedMap<Integer, ExpansionPrice> expansionPrices = new TreeMap<>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	private void load() {
		if (expansionPrices.size() > 0) {
			return;
		}
		// Gdx.files.internal resolves name among the application's internal assets. setPlist
		// therefore needs a relative asset path before the first lookup.
		FileHandle fh = Gdx.files.internal(name);
		try {
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				ExpansionPrice data = new ExpansionPrice(row);
				expansionPrices.put(data.id, data);
			}
			Platform.log("ExpansionPrice-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("ExpansionPrice.plist read error", ex);
			System.exit(-1);
		}
	}

	public ExpansionPrice findById(int id) {
		load();
		return expansionPrices.get(id);
	}

	/**
	 * Returns the cached map itself, sorted by id, not a copy.
	 */
	public SortedMap<Integer, ExpansionPrice> findAll() {
		load();
		return expansionPrices;
	}
}
