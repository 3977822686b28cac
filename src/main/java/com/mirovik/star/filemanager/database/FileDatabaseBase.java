/*
 * Holds the single FileDatabaseHelper shared by all FileDatabase instances, created lazily by
 * getHelper from the first Context. It also keeps a static Context set by the helper and builds
 * single-path ContentValues.
 */
package com.mirovik.star.filemanager.database;

import android.content.ContentValues;
import android.content.Context;

public class FileDatabaseBase {
	protected static FileDatabaseHelper helper;
	public static Context context;

	/**
	 * 作用：创建含路径的ContentValues
	 * */
	public static ContentValues createPathValues(String path) {
		ContentValues values = new ContentValues();

		values.put("path", path);
		return values;
	}

	/**
	 * 作用：获取数据库辅助类
	 * */
	protected static FileDatabaseHelper getHelper(Context context) {
		if (helper == null) {
			helper = new FileDatabaseHelper(context);
		}
		return helper;
	}
}
