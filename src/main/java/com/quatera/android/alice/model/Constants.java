package com.quatera.android.alice.model;

/**
 * Game-wide constants.
 */
public class Constants {
    /** AES-128 key (16 bytes) of the save file and of the farm data sent to the server (SaveDataManager). */
    public static final byte[] KEY = "YOUR_SAVEDAT_KEY".getBytes();

    /** The labels of the book's 12 chapters, in order (ChapterSelectScene shows one book each). */
    public static final String[] BOOK_NUMBER = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
    };

    /** The highest friendship level, even if Friendship.plist lists more levels. */
    public static final int MAX_LV_FRIEND = 10;
}
