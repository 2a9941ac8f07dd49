/*
 * Hashes a string with MD5 into 32 lowercase hex characters, or null if hashing fails.
 */
package com.jalnotra.adfill.util;

import java.security.MessageDigest;

public final class Md5Util {
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String bytesToHex(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < bytes.length; j++) {
			int bi = bytes[j];
			// Bytes are signed, so adding 256 maps -1 to 255, which splits into 15 and 15 and
			// prints as "ff".
			if (bi < 0) {
				bi += 256;
			}
			int i = bi / 16;
			int k = bi % 16;
			buffer.append(HEX_DIGITS[i] + HEX_DIGITS[k]);
		}
		return buffer.toString();
	}

	public static String md5(String text) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Text is encoded with the platform default charset, so non-ASCII input can hash
			// differently across devices.
			result = bytesToHex(messageDigest.digest(text.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
