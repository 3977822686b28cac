package com.mirovik.star.filemanager.util;

/**
 * Initial letter of a Chinese character's pinyin, for the letter headers and name sorts.
 */
public class PinyinHelper {

	/**
	 * The first letter of the character's first reading, or the character itself when it has none.
	 */
	public static char getInitial(char c) {
		String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
		if (readings == null || readings.length == 0 || readings[0].length() == 0) {
			return c;
		}
		return readings[0].charAt(0);
	}
}
