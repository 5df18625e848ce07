/*
 * Lazily loads tutorial rows from a JSON or plist file named through setPlist, choosing the parser
 * by the ".json" suffix. The rows are indexed by id in a TreeMap. Every finder triggers load,
 * which parses only while the map is empty. A failure is logged and exits the process.
 * findByStoryId filters the cached rows by story.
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
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TutorialHolder {
	private final SortedMap<Integer, Tutorial> tutorials = new TreeMap<>();
	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		if (this.tutorials.size() > 0) return;
		// Throws NullPointerException here if setPlist has not set a name.
		if (name.endsWith(".json")) {
			loadJson();
		} else {
			loadPlist();
		}
	}

	private void loadPlist() {
		FileHandle fh = Gdx.files.internal(this.name);
		try {
			long start = System.currentTimeMillis();
			byte[] bytes = fh.readBytes();
			NSArray root = (NSArray) PropertyListParser.parse(bytes);
			long parseTime = System.currentTimeMillis();
			Platform.logF("Tutorial.plist parse time : %d ms", parseTime - start);
			int len = root.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				Tutorial data = new Tutorial(row);
				tutorials.put(data.id, data);
			}
			// The plist branch counts array entries, while the JSON branch counts map entries
			// after duplicate ids have collapsed, so the two logs can differ for the same data.
			Platform.log("Tutorial-record count=" + len);
			long end = System.currentTimeMillis();
			Platform.logF("Tutorial.plist mapping time : %d ms", end - parseTime);
		} catch (Exception ex) {
			Platform.logE("Tutorial.plist read error", ex);
			System.exit(-1);
		}
	}

	private void loadJson() {
		FileHandle fh = Gdx.files.internal(this.name);
		try {
			long start = System.currentTimeMillis();
			JsonReader reader = new JsonReader();
			JsonValue root = reader.parse(fh);
			long parseTime = System.currentTimeMillis();
			Platform.logF("Tutorial.json parse time : %d ms", parseTime - start);
			// Expects the root to be an array of row objects. With the lenient JSON constructor,
			// rows that lack an id collapse onto key 0.
			for (JsonValue row : root) {
				Tutorial data = new Tutorial(row);
				tutorials.put(data.id, data);
			}
			Platform.log("Tutorial-record count=" + tutorials.size());
			long end = System.currentTimeMillis();
			Platform.logF("Tutorial.json mapping time : %d ms", end - parseTime);
		} catch (Exception ex) {
			Platform.logE("Tutorial.json read error", ex);
			System.exit(-1);
		}
	}

	public Tutorial findById(int id) {
		load();
		return this.tutorials.get(id);
	}

	public SortedMap<Integer, Tutorial> findAll() {
		load();
		return this.tutorials;
	}

	/**
	 * The scan follows ascending id, so the results come out in id order and the orders field is
	 * not consulted. No match gives an empty list. The extra load before findAll is redundant but
	 * harmless.
	 */
	public List<Tutorial> findByStoryId(int storyId) {
		load();
		ArrayList<Tutorial> result = new ArrayList<>();
		for (Map.Entry<Integer, Tutorial> row : findAll().entrySet()) {
			Tutorial t = row.getValue();
			if (t.story_id == storyId) {
				result.add(t);
			}
		}
		return result;
	}
}
