/*
 * Integer price discounting and tolerant float comparison.
 */
package com.quatera.android.alice.utils;

public class NumberUtil {
	/**
	 * 値段ロジック
	 */
	public static int getPrice(int base, int percentage) {
		// Long math keeps the product from overflowing, and +50 rounds half up: base 199 at 15%
		// gives 16965 / 100 = 169.
		int wk = (int) ((base * (100 - (long)percentage) + 50) / 100);
		return wk;
	}

	public static int floatCompare(float v1, float v2) {
		double val = (double) v1 - v2;
		return Math.abs(val) < 1E-6 ? 0 : (val < 0 ? -1 : 1);
	}
}
