/*
 * Loads character rows from an internal asset on the first lookup and serves them by id or as the
 * whole map sorted by id. setPlist supplies the file name: a ".json" suffix selects the libGDX
 * JsonReader path, and any other name the plist parser. Both paths put each Chara into the same
 * TreeMap keyed by id, so a repeated id keeps the last row read. Any exception while loading is
 * logged and ends the process with exit code -1.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;

import java.util.SortedMap;
import java.util.TreeMap;

public class CharaHolder {
	private final SortedMap<Integer, Chara> charas = new TreeMap<Integer, Chara>();
	private String name;

	public void setPlist(final String name) {
		this.name = name;
	}

	private void load() {
		// Stored rows stop any reparse for either format. Until setPlist has run, name is null and
		// the endsWith call below throws.
		if (charas.size() > 0) return;

		if (name.endsWith(".json")) {
			loadJson();
		} else {
			loadPlist();
		}
	}

	private void loadPlist() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final byte[] bytes = fh.readBytes();
			final NSArray root = (NSArray) PropertyListParser.parse(bytes);
			final int len = root.count();
			for (int i = 0; i < len; i++) {
				final NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				final Chara data = new Chara(row);
				charas.put(data.id, data);
			}
			// Logs the array length, which counts duplicate-id rows that the map has merged.
			Platform.log("Chara-record count=" + len);
		} catch (final Exception ex) {
			Platform.logE("Chara.plist read error", ex);
			System.exit(-1);
		}
	}
	private void loadJson() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final JsonValue root = new JsonReader().parse(fh);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("Chara.json parse time : %d ms", parseTime - start);
			for (final JsonValue row : root) {
				final Chara data = new Chara(row);
				charas.put(data.id, data);
			}
			Platform.log("Chara-record count=" + charas.size());
			final long end = System.currentTimeMillis();
			Platform.logF("Chara.json mapping time : %d ms", end - parseTime);
		} catch (final Exception ex) {
			Platform.logE("Chara.json read error", ex);
			System.exit(-1);
		}
	}

	public Chara findById(final int id) {
		load();
		return charas.get(id);
	}

	/**
	 * Hands out the holder's own map rather than a copy, so caller changes persist.
	 */
	public SortedMap<Integer, Chara> findAll() {
		load();
		return charas;
	}
}
