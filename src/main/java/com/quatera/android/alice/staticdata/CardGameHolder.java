/*
 * Loads card-game rows from an internal asset on the first lookup and serves them by id or as the
 * whole id-sorted map. load first checks whether the map is empty, then dispatches on the name set
 * by setPlist. A ".json" file goes through libGDX JsonReader and CardGame's JSON constructor; any
 * other name goes through the plist parser and the dictionary constructor. A failure while
 * reading, parsing or mapping any row is logged and ends the process with exit code -1.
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

public class CardGameHolder {
	private final SortedMap<Integer, CardGame> cardGames = new TreeMap<Integer, CardGame>();
	private String name;

	public void setPlist(final String name) {
		this.name = name;
	}

	private void load() {
		// Rows already in the map end loading for both formats. An empty file is parsed again on
		// every lookup. Until setPlist has run, name is null and the endsWith call below throws.
		if (cardGames.size() > 0) return;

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
				final CardGame data = new CardGame(row);
				cardGames.put(data.id, data);
			}
			// Logs the array length, which can exceed the map size when ids repeat; the JSON path
			// logs the map size instead.
			Platform.log("CardGame-record count=" + len);
		} catch (final Exception ex) {
			Platform.logE("CardGame.plist read error", ex);
			System.exit(-1);
		}
	}

	private void loadJson() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final JsonValue root = new JsonReader().parse(fh);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("CardGame.json parse time : %d ms", parseTime - start);
			for (final JsonValue row : root) {
				final CardGame data = new CardGame(row);
				cardGames.put(data.id, data);
			}
			Platform.log("CardGame-record count=" + cardGames.size());
			final long end = System.currentTimeMillis();
			Platform.logF("CardGame.json mapping time : %d ms", end - parseTime);
		} catch (final Exception ex) {
			Platform.logE("CardGame.json read error", ex);
			System.exit(-1);
		}
	}

	public CardGame findById(final int id) {
		load();
		return cardGames.get(id);
	}

	/**
	 * Hands out the holder's own map rather than a copy.
	 */
	public SortedMap<Integer, CardGame> findAll() {
		load();
		return cardGames;
	}
}
