package com.quatera.android.alice.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the game server's API: the X-CSUM signature of a request URL (makeHash) and the plain
 * digest that response hashes are checked against (makePlainHash). Both are lowercase hex MD5.
 */
public class HashUtil {
	private static final String HASH_SECRET_KEY = "YOUR_HASH_SECRET_KEY";

	/**
	 * Signs a URL: the MD5 of its path and query (host and scheme left out) followed by the secret
	 * key. Throws MalformedURLException if url is not a URL.
	 */
	public static String makeHash(String url) throws MalformedURLException, NoSuchAlgorithmException {
		return makePlainHash(new URL(url).getFile() + HASH_SECRET_KEY);
	}

	/**
	 * The MD5 of the UTF-8 text, as 32 lowercase hex digits. The caller adds any salt or key.
	 */
	public static String makePlainHash(String text) throws MalformedURLException, NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
