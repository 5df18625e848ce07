/*
 * Compresses and expands byte arrays in the zlib format with java.util.zip, gathering output in
 * 1024-byte chunks.
 */
package com.quatera.android.alice.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtil {
	/**
	 * Zlibで圧縮する
	 */
	public static byte[] deflate(byte[] input) {
		Deflater compresser = new Deflater();
		compresser.setInput(input);
		compresser.finish();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (true) {
			int len = compresser.deflate(buf);
			// After finish, deflate returns 0 only once all compressed output has been written.
			if (len <= 0) {
				break;
			}
			stream.write(buf, 0, len);
		}
		compresser.end();
		return stream.toByteArray();
	}

	/**
	 * Zlibを展開する
	 */
	public static byte[] inflate(byte[] input) throws DataFormatException {
		Inflater compresser = new Inflater();
		compresser.setInput(input);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			while (true) {
				int len = compresser.inflate(buf);
				// Stops on a zero-byte result, which comes at stream end or when input runs out;
				// malformed data throws DataFormatException.
				if (len <= 0) {
					break;
				}
				stream.write(buf, 0, len);
			}
		} finally {
			// end frees the native inflater even when inflating throws.
			compresser.end();
		}
		return stream.toByteArray();
	}
}
