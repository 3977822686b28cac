/*
 * True for null or zero-length text; spaces alone count as non-empty.
 */
package com.mirovik.star.filemanager.util;

public final class Strings {
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
