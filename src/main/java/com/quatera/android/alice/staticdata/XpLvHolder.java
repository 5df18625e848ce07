/*
 * Parses the level table lazily into a TreeMap keyed by unlocking_lv rather than id, and tracks
 * the largest id as the maximum level. Lookups by level go through findByLv, which loads first.
 * getMaxLv does not load, so it reports 0 until some finder has run.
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

public class XpLvHolder {
	// keyed by unlocking_lv
	private final SortedMap<Integer, XpLv> xpLvs = new TreeMap<>();
	private String name;
	/**
	 * Holds the highest id seen during load, not the highest unlocking_lv.
	 */
	private int maxLv;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		if (this.xpLvs.size() > 0) return;
		long start = System.currentTimeMillis();
		FileHandle fh = Gdx.files.internal(this.name);
		try {
			byte[] bytes = fh.readBytes();
			NSArray root = (NSArray) PropertyListParser.parse(bytes);
			int len = root.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				XpLv data = new XpLv(row);
				// Rows that share an unlocking_lv overwrite each other, and only the last one is
				// kept.
				xpLvs.put(data.unlocking_lv, data);
				// For example, ids 1 to 50 give maxLv 50, whatever their unlocking_lv values are.
				if (data.id > maxLv) maxLv = data.id;
			}
			Platform.log("XpLv-record count=" + len);
		} catch (Exception ex) {
			Platform.logE("XpLv.plist read error", ex);
			System.exit(-1);
		}
		long end = System.currentTimeMillis();
		// This point is reached only after a successful parse, because a failure exits inside the
		// catch block.
		Platform.logF("XpLv.plist load time : %d ms", end - start);
	}

	/**
	 * The argument is matched against unlocking_lv, and the method returns null when no row has
	 * that level.
	 */
	public XpLv findByLv(int lv) {
		load();
		return this.xpLvs.get(lv);
	}
	public SortedMap<Integer, XpLv> findAll() {
		load();
		return this.xpLvs;
	}
	/**
	 * Reads the field without calling load, so it must follow findByLv or findAll to be
	 * meaningful.
	 */
	public int getMaxLv() {
		return maxLv;
	}
}
