/*
 * Loads quest records lazily from a file named through setPlist and indexes them by id in a
 * TreeMap, so iteration runs in ascending id order. setPlist must be called before any finder.
 * Each finder calls load first, and load parses only while the map is empty. The ".json" suffix
 * selects the JSON parser, and any other name is parsed as a plist. A read or parse failure is
 * logged and terminates the process. A later row with a repeated id replaces the earlier one.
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

public class QuestHolder {
	/**
	 * The map is both the cache and the loaded flag: load treats it as loaded once it is
	 * non-empty.
	 */
	private final SortedMap<Integer, Quest> quests = new TreeMap<>();
	private String name;

	public void setPlist(String name) {
		this.name = name;
	}

	private void load() {
		// Because emptiness stands in for "not loaded", a file with zero rows is parsed again on
		// every lookup.
		if (this.quests.size() > 0) return;
		// If setPlist was never called, name is null and this line throws a NullPointerException,
		// outside the try blocks of the loaders.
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
			Platform.logF("Quest.plist parse time : %d ms", parseTime - start);
			int len = root.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				Quest data = new Quest(row);
				quests.put(data.id, data);
			}
			// The logged count is the array length, which exceeds the map size when ids repeat.
			// The JSON loader logs the map size instead.
			Platform.log("Quest-record count=" + len);
			long end = System.currentTimeMillis();
			Platform.logF("Quest.plist mapping time : %d ms", end - parseTime);
		} catch (Exception ex) {
			Platform.logE("Quest.plist read error", ex);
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
			Platform.logF("Quest.json parse time : %d ms", parseTime - start);
			// Iterates over the children of the root value, so the file is expected to be a
			// top-level array of row objects.
			for (JsonValue row : root) {
				Quest data = new Quest(row);
				quests.put(data.id, data);
			}
			Platform.log("Quest-record count=" + quests.size());
			long end = System.currentTimeMillis();
			Platform.logF("Quest.json mapping time : %d ms", end - parseTime);
		} catch (Exception ex) {
			Platform.logE("Quest.json read error", ex);
			System.exit(-1);
		}
	}

	public Quest findById(int id) {
		load();
		return this.quests.get(id);
	}

	public SortedMap<Integer, Quest> findAll() {
		load();
		// Returns the live cached map rather than a copy, so any change made by a caller alters
		// what every later lookup sees.
		return this.quests;
	}

	/**
	 * Scans every record in ascending id order and returns a new list, which is empty when no
	 * quest_type matches.
	 */
	public List<Quest> findByType(int questType) {
		load();
		ArrayList<Quest> result = new ArrayList<>();
		for (Map.Entry<Integer, Quest> e : quests.entrySet()) {
			Quest q = e.getValue();
			if (q.quest_type == questType) {
				result.add(q);
			}
		}
		return result;
	}
}
