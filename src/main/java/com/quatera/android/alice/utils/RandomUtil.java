/*
 * Random helpers that share one static java.util.Random.
 */
package com.quatera.android.alice.utils;

import java.util.Random;

public class RandomUtil {
	private static final Random rand = new Random();

	public static int rangeRand(int min, int max) {
		// Both ends are inclusive: rangeRand(3, 5) returns nextInt(3) + 3, and max below min makes
		// nextInt throw.
		return rand.nextInt(max - min + 1) + min;
	}

	/**
	 * ランダムな文字列を作る
	 */
	public static String makeRandomText(int len) {
		char[] saltArray = new char[len];
		// 数字 10 文字 + 英大文字 26 文字
		final int area = 10 + 26;
		for (int i = 0; i < len; i++) {
			int r = rand.nextInt(area);
			// '0' + 10 - '0' is 10, so r from 0 to 9 maps to a digit and r 12 maps to 'C'.
			if (r < '0' + 10 - '0') {
				saltArray[i] = (char) (r + '0');
			} else {
				saltArray[i] = (char) (r - ('0' + 10 - '0') + 'A');
			}
		}
		String result = String.valueOf(saltArray);
		return result;
	}
}
