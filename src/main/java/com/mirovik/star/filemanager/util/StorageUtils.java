package com.mirovik.star.filemanager.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

/**
 * External storage state checks and file name rules.
 */
public final class StorageUtils {

	/**
	 * True when the external storage is mounted read-write.
	 */
	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the name holds a character a file name may not have: \ / : * ? " < > |
	 */
	public static boolean hasIllegalChars(String name) {
		return name.matches(".*[\\\\/:*?\"<>|].*");
	}

	/**
	 * Free and total bytes of the card and of the phone, one line each.
	 */
	public static String getStorageSummary(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + ": "
				+ Formatter.formatFileSize(context, StorageInfo.getAvailableStorage()) + " / "
				+ Formatter.formatFileSize(context, StorageInfo.getTotalStorage()) + "\n"
				+ Environment.getDataDirectory().getPath() + ": "
				+ Formatter.formatFileSize(context, StorageInfo.getInternalAvailableSize()) + " / "
				+ Formatter.formatFileSize(context, StorageInfo.getInternalTotalSize());
	}
}
