/*
 * Decrypts data with AES in CBC mode with PKCS5 padding. The key and IV are rebuilt on every call,
 * and any crypto failure reaches the caller as a checked exception.
 */
package com.quatera.android.alice.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
	private static final String DAT_SECRET_KEY = "YOUR_DAT_SECRET_KEY";
	private static final String DAT_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String DAT_KEYSPEC = "AES";

	public static byte[] decryptDat(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException, BadPaddingException {
		byte[] keydata = DAT_SECRET_KEY.getBytes();
		byte[] iv = new byte[16]; // ゼロの IV

		MessageDigest md = MessageDigest.getInstance("MD5");
		// MD5 yields 16 bytes, so the SecretKeySpec is an AES-128 key, and the same constant
		// always derives the same key.
		byte[] digest = md.digest(keydata);
		Key key = new SecretKeySpec(digest, DAT_KEYSPEC);
		IvParameterSpec ips = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance(DAT_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, ips);//復号化
		// Throws BadPaddingException when the data was not encrypted with the matching key and IV.
		return cipher.doFinal(data);
	}
}
