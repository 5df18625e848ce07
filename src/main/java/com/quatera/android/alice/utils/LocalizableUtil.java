/*
 * Loads one Localizable string table in the constructor, chosen from gameData.lang with English as
 * the fallback, and parses each line into a key-to-text map. getText looks keys up and turns the
 * iOS-style placeholders into java.util.Formatter ones.
 */
package com.quatera.android.alice.utils;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalizableUtil {
	Map<String, String> strings = new HashMap<>();
	private final RootStage rootStage;

	public LocalizableUtil(RootStage rootStage) {
		long start = System.currentTimeMillis();
		String fileName = "strings/";
		switch (rootStage.gameData.lang) {
		case JA:
			fileName += "ja";
			break;
		case KO:
			fileName += "ko";
			break;
		case ZH:
			fileName += "zh-Hans";
			break;
		default:
			fileName += "en";
			break;
		}
		fileName += ".lproj/Localizable";
		try {
			BufferedReader br = Gdx.files.internal(fileName).reader(2048, "UTF-8");
			try {
				String line;
				while((line = br.readLine()) != null) {
					mapping(line);
				}
			} finally {
				br.close();
			}
		} catch (IOException ex) {
			Logger.getLogger(LocalizableUtil.class.getName()).log(Level.SEVERE, null, ex);
			// An IOException while reading ends the whole process instead of leaving the map
			// partly filled.
			System.exit(-1);
		}
		Platform.log("Localizable file:" + fileName);
		this.rootStage = rootStage;
		long end = System.currentTimeMillis();
		Platform.logF("Localizable file load time : %d ms", end - start);
	}

	public String getText(String key, Object... params) {
		String base = strings.get(key);
		// An unknown key gives an empty string; with no params the stored text is returned as is,
		// placeholders included.
		if (base == null) {
			Platform.log("key" + key + "not found");
			base = "";
		} else {
			if (params.length > 0) {
				base = base.replace("%@", "%s").replace("%i", "%d");
				StringBuilder sb = new StringBuilder();
				char[] array = base.toCharArray();
				// Escapes every lone percent sign so that only %s and %d reach String.format: "%@
				// got 50%!" becomes "%s got 50%%!" and, with param "Bob", formats to "Bob got
				// 50%!".
				for (int i = 0; i < array.length; i++) {
					char ch = array[i];
					if (ch == '%') {
						if (i == array.length - 1) {
							sb.append("%%");
						} else {
							char next = array[i + 1];
							if (next == 's' || next == 'd') {
								sb.append(ch);
							} else if (next == '%') {
								sb.append("%%");
								i++;
							} else {
								sb.append('%');
								sb.append(ch);
							}
						}
					} else {
						sb.append(ch);
					}
				}
				base = String.format(sb.toString(), params);
			}
		}
		return base;
	}

	private void mapping(String line) {
		// Each line must look like "ok" = "OK"; with one character just before '='. The key keeps
		// the text before that character, trimmed and unquoted, giving ok. The value drops its
		// leading quote and its trailing quote and semicolon, giving OK.
		int de_index = line.indexOf("=");
		String key;
		key = line.substring(0, de_index - 1).trim();
		key = key.substring(1, key.length() - 1);
		String value;
		value = line.substring(de_index + 1).trim();
		value = value.substring(1, value.length() - 2);
		strings.put(key, value);
	}
}
