/*
 * Returns the lowercase 32-character hex MD5 of the string's bytes in the platform default
 * charset, or null if MD5 is unavailable.
 */
package com.mirovik.star.filemanager.analytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	public static String md5(String sourceString) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char str[] = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceString.getBytes());
			byte tmp[] = md.digest();
			str = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The byte 0xAB (-85) widens to 0xFFFFFFAB, and ">>> 4 & 0xf" gives 0xA, which
				// maps to 'a'. The low nibble gives 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		return new String(str);
	}

}
