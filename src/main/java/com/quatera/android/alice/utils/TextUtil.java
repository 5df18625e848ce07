/*
 * Text helpers for elapsed-time labels and for cleaning up names.
 */
package com.quatera.android.alice.utils;

public class TextUtil {
	/**
	 * 最終ログインの時を表示する
	 */
	public static String lastLogin(LocalizableUtil localizableUtil, long targetTime) {
		long now = System.currentTimeMillis();
		// Elapsed seconds; a future time gives a negative value and the dash placeholder.
		int interval = (int) ((now - targetTime) / 1000);
		String s;
		if (interval < 0) {
			s = "-------";
		} else if (interval < 60) {
			s = interval + localizableUtil.getText("sec");
		} else if ((interval /= 60) < 60) {
			s = interval + localizableUtil.getText("min");
		} else if ((interval /= 60) < 24) {
			s = interval + localizableUtil.getText("hr");
		} else {
			interval /= 24;
			s = interval + localizableUtil.getText("day");
		}
		return s;
	}

	/**
	 * 名前から無効な文字を除去する
	 */
	public static String trimInvalidCharaFromName(String text) {
		StringBuilder sb = new StringBuilder(20);
		// Drops every character found in the set and keeps the rest in order: "a_b#c" becomes
		// "abc".
		for (char ch : text.toCharArray()) {
			char[] invalidChars = "+/<>:{}[]#%^*=_\\|~$\"'&\u00e5\u00c5,;?@".toCharArray();
			boolean invalid = false;
			for (char invalidChar : invalidChars) {
				if (ch == invalidChar) {
					invalid = true;
					break;
				}
			}
			if (!invalid) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
