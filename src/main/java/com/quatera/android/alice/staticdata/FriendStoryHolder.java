/*
 * Caches the friend-story rows from an internal plist array in a TreeMap keyed by row id. findBy
 * selects the rows for one character and story and returns them ordered by their orders value.
 * load is public here, so callers can force parsing ahead of the first lookup, and it logs how
 * long parsing and mapping each took.
 */
package com.quatera.android.alice.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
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

public class FriendStoryHolder {
	private String name;

	private final SortedMap<Integer, FriendStory> friendStories = new TreeMap<>();

	public void setPlist(String plist) {
		this.name = plist;
	}

	public void load() {
		if (friendStories.size() > 0) {
			return;
		}

		FileHandle fh = Gdx.files.internal(name);

		try {
			// The timestamps split the work into two logged phases: reading plus parsing, then
			// building FriendStory objects.
			final long start = System.currentTimeMillis();
			byte[] readBytes = fh.readBytes();
			NSArray rootDict = (NSArray) PropertyListParser.parse(readBytes);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("FriendStory.plist parse time : %d ms", parseTime - start);
			int len = rootDict.count();
			for (int i = 0; i < len; i++) {
				NSDictionary row = (NSDictionary) rootDict.objectAtIndex(i);
				FriendStory data = new FriendStory(row);
				friendStories.put(data.id, data);
			}
			Platform.log("FriendStory-record count=" + len);
			final long end = System.currentTimeMillis();
			Platform.logF("FriendStory.plist mapping time : %d ms", end - parseTime);
		} catch (Exception ex) {
			Platform.logE("FriendStory.plist read error", ex);
			System.exit(-1);
		}
	}

	public SortedMap<Integer, FriendStory> findAll() {
		load();
		return friendStories;
	}

	/**
	 * Scans every row, collecting those that match both charaId and storyId, and returns an empty
	 * list when none match. Rows are visited in ascending id order, and Collections.sort is
	 * stable, so rows with equal orders keep ascending id order.
	 */
	public List<FriendStory> findBy(int charaId, int storyId) {
		load();
		ArrayList<FriendStory> stories = new ArrayList<>();
		for (Map.Entry<Integer, FriendStory> e : friendStories.entrySet()) {
			FriendStory story = e.getValue();
			if (story.charaId == charaId && story.friendStoryId == storyId) {
				stories.add(story);
			}
		}
		Collections.sort(stories, new Comparator<FriendStory>() {
			@Override public int compare(FriendStory o1, FriendStory o2) {
				// Sorts ascending by orders. For example, orders 3 and 1 give 3 - 1 = 2, which
				// places the row with orders 1 first.
				return o1.orders - o2.orders;
			}
		});
		return stories;
	}
}
