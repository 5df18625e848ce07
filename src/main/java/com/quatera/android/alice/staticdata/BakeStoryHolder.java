/*
 * Loads bake-story rows from an internal asset file when first queried, and serves them by id, as
 * the full id-sorted map, or filtered by market. The name set through setPlist picks the format: a
 * name ending in ".json" goes through libGDX JsonReader, and any other name through the plist
 * parser. Each row becomes a BakeStory keyed by its id. setPlist must be called before any find
 * method, because load reads the name. Any read or parse failure is logged and ends the process
 * with exit code -1.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BakeStoryHolder {
	/**
	 * Keyed by BakeStory.id, so a later row with the same id replaces the earlier one.
	 */
	private final SortedMap<Integer, BakeStory> bakeStrories = new TreeMap<Integer, BakeStory>();
	private String name;

	public void setPlist(final String name) {
		this.name = name;
	}

	private void load() {
		if (name.endsWith(".json")) {
			loadJson();
		} else {
			loadPlist();
		}
	}

	private void loadPlist() {
		// Skips parsing once the map holds rows. An empty file leaves the map empty, so it is
		// parsed again on the next query.
		if (bakeStrories.size() > 0) return;

		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final byte[] bytes = fh.readBytes();
			final NSArray root = (NSArray) PropertyListParser.parse(bytes);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("BakeStory.plist parse time : %d ms", parseTime - start);
			final int len = root.count();
			for (int i = 0; i < len; i++) {
				final NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				final BakeStory data = new BakeStory(row);
				bakeStrories.put(data.id, data);
			}
			// Logs the array length, which still counts rows whose duplicate ids the map has
			// collapsed.
			Platform.log("BakeStory-record count=" + len);
			final long end = System.currentTimeMillis();
			Platform.logF("BakeStory.plist mapping time : %d ms", end - parseTime);
		} catch (final Exception ex) {
			Platform.logE("BakeStory.plist read error", ex);
			System.exit(-1);
		}
	}

	private void loadJson() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final JsonValue root = new JsonReader().parse(fh);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("BakeStory.json parse time : %d ms", parseTime - start);
			for (final JsonValue row : root) {
				final BakeStory data = new BakeStory(row);
				bakeStrories.put(data.id, data);
			}
			Platform.log("BakeStory-record count=" + bakeStrories.size());
			final long end = System.currentTimeMillis();
			Platform.logF("BakeStory.json mapping time : %d ms", end - parseTime);
		} catch (final Exception ex) {
			Platform.logE("BakeStory.json read error", ex);
			System.exit(-1);
		}
	}

	public BakeStory findById(final int id) {
		load();
		return bakeStrories.get(id);
	}

	/**
	 * Returns the holder's own map, so changes made by the caller are seen by later queries.
	 */
	public SortedMap<Integer, BakeStory> findAll() {
		load();
		return bakeStrories;
	}

	/**
	 * Keeps only stories in the given market whose sell_flag is exactly 1, then sorts them by
	 * orders ascending. For orders 3 and 1 the comparator returns 2, so the story with orders 1
	 * comes first.
	 */
	public List<BakeStory> findByMarketId(final int marketId) {
		load();
		final List<BakeStory> stories = new ArrayList<BakeStory>();
		for (final Map.Entry<Integer, BakeStory> entry : bakeStrories.entrySet()) {
			final BakeStory bs = entry.getValue();
			if (bs.market_id == marketId && bs.sell_flag == 1) {
				stories.add(bs);
			}
		}
		Collections.sort(stories, new Comparator<BakeStory>() {
			@Override
			public int compare(final BakeStory o1, final BakeStory o2) {
				return o1.orders - o2.orders;
			}
		});
		return stories;
	}
}
