/*
 * Lazily loads heart records from the file named by setPlist, parsing it as JSON or as a plist
 * depending on its extension, and indexes them by spare1 in a sorted map of lists. Every public
 * lookup calls load first, so setPlist must run before any lookup, and the file is parsed only
 * while the map is empty. Lookups return the stored objects and lists themselves rather than
 * copies.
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
import java.util.SortedMap;
import java.util.TreeMap;

public class HeartHolder {
	/**
	 * get never returns null: a missing key gets a new empty list that is stored under that key,
	 * so the loaders can append with get(key).add, and findByType on an unseen type adds an empty
	 * entry to the map.
	 */
	private final SortedMap<Integer, List<Heart>> heartMap = new TreeMap<Integer, List<Heart>>() {
		@Override
		public List<Heart> get(final Object key) {
			List<Heart> result = super.get(key);
			if (result == null) {
				result = new ArrayList<Heart>();
				put((Integer) key, result);
			}
			return result;
		}
	};


	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		if (heartMap.size() <= 0) {
			// Any name not ending in ".json" is treated as a plist.
			if(name.endsWith(".json")) {
				loadJson();
			} else {
				loadPlist();
			}
		}
	}

	private void loadPlist() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final byte[] bytes = fh.readBytes();
			NSArray root = (NSArray) PropertyListParser.parse(bytes);
			int len = root.count();
			for (int i = 0; i < len; ++i) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				Heart data = new Heart(row);
				heartMap.get(data.spare1).add(data);
			}
			Platform.log("Hearts-record count=" + len);
		} catch (Exception ex) {
			// A failure in any row ends the process with status -1, so the game never continues
			// with a partly filled table.
			Platform.logE("Hearts.plist read error", ex);
			System.exit(-1);
		}
	}

	private void loadJson() {
		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final JsonValue root = new JsonReader().parse(fh);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("Heart.json parse time : %d ms", parseTime - start );
			for(final JsonValue row : root) {
				final Heart data = new Heart(row);
				heartMap.get(data.spare1).add(data);
			}

			Platform.log("Heart-record count="+heartMap.size());
			final long end = System.currentTimeMillis();
			Platform.logF("Heart.json mapping time : %d ms", end - parseTime );

		}  catch (Exception ex) {
			Platform.logE("Heart.json read error", ex);
			System.exit(-1);
		}
	}

	public Heart findById(int id) {
		load();
		// Scans groups in ascending spare1 order, so with duplicate ids the first match in the
		// lowest group wins; an absent id returns null.
		for (List<Heart> jl : heartMap.values()) {
			for (Heart heart : jl) {
				if (heart.id == id) {
					return heart;
				}
			}
		}
		return null;
	}

	public List<Heart> findByType(int type) {
		load();
		List<Heart> result = heartMap.get(type);
		// Sorts the stored list in place by ascending orders, e.g. orders 3, 1, 2 become 1, 2, 3,
		// and returns that same list, so a caller's edits change the holder's data.
		Collections.sort(result, new Comparator<Heart>() {
			@Override
			public int compare(Heart o1, Heart o2) {
				return o1.orders - o2.orders;
			}
		});
		return result;
	}

	public Heart findByProductId(String productId) {
		load();
		for (List<Heart> jl : heartMap.values()) {
			for (Heart heart : jl) {
				if (heart.product_id.equals(productId)) {
					return heart;
				}
			}
		}
		return null;
	}

}
