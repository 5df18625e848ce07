/*
 * Holds one plist book row: its id and the text of 65 pages, read from keys page_01 through
 * page_65 into pages[0] through pages[64].
 */
package com.quatera.android.alice.staticdata;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

public class Book {
	private static final int MAX_PAGE = 65;
	public final int id;
	public final String[] pages = new String[MAX_PAGE];

	public Book(NSDictionary row) {
		id = ((NSNumber)row.objectForKey("id")).intValue();
		final String keyFormat = "page_%02d";
		for (int i = 0; i < MAX_PAGE; i++) {
			final String key = String.format(keyFormat, i + 1);
			pages[i] = ((NSString)row.objectForKey(key)).getContent();
		}
	}
}
