/*
 * Parses a plist array of books from an internal asset on the first lookup and keeps them in a map
 * sorted by Book.id. setPlist must be called first to supply the file name. Failures while reading
 * or parsing are logged and end the process with exit code -1.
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

public class BookHolder {
	private final SortedMap<Integer, Book> stages = new TreeMap<Integer, Book>();
	private String name;

	public void setPlist(final String name) {
		this.name = name;
	}

	private void load() {
		// The map doubles as the loaded flag: any stored row stops a reparse, while an empty file
		// is read again on each lookup.
		if (stages.size() > 0) return;

		final FileHandle fh = Gdx.files.internal(name);
		try {
			final long start = System.currentTimeMillis();
			final byte[] bytes = fh.readBytes();
			final NSArray root = (NSArray) PropertyListParser.parse(bytes);
			final long parseTime = System.currentTimeMillis();
			Platform.logF("Book.plist parse time : %d ms", parseTime - start);
			final int len = root.count();
			for (int i = 0; i < len; i++) {
				final NSDictionary row = (NSDictionary) root.objectAtIndex(i);
				final Book data = new Book(row);
				stages.put(data.id, data);
			}
			// Logs the array length, which can exceed the map size when two rows share an id.
			Platform.log("Book-record count=" + len);
			final long end = System.currentTimeMillis();
			Platform.logF("Book.plist mapping time : %d ms", end - parseTime);
		} catch (final Exception ex) {
			Platform.logE("Book.plist read error", ex);
			System.exit(-1);
		}
	}

	public Book findById(final int id) {
		load();
		return stages.get(id);
	}

	public SortedMap<Integer, Book> findAll() {
		load();
		return stages;
	}
}
