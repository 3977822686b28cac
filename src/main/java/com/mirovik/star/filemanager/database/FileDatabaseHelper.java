/*
 * Creates and versions the SQLite file behind FileDatabase. When the file does not exist, the
 * framework calls onCreate, which builds seven tables and seeds two favorite directories plus the
 * statistics row _id 1 that FileDatabase updates. When the stored version is lower than the one
 * given to the constructor, onUpgrade drops all of them and calls onCreate again, so stored
 * records are lost on every version change.
 */
package com.mirovik.star.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 数据库辅助类
 * 
 */
public final class FileDatabaseHelper extends SQLiteOpenHelper {
	private String storageRoot;
	private String dcimPath;
	private java.io.File cameraDir;


	public FileDatabaseHelper(Context context) {
		// 创建数据库
		super(context, "StarFileManagerDatabase.db", null, 20130319);
		// Constructing the helper also sets the static Context in FileDatabaseBase.
		FileDatabaseBase.context = context;
	}

	// 表创建函数
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// A SQLException from any statement is logged and ends this method, so tables or seed rows
		// after the failing statement are not created.
		try {
			// 建立表
			db.execSQL("CREATE TABLE documents(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");
			db.execSQL("CREATE TABLE archivers(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");
			db.execSQL("CREATE TABLE apkarchivers(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '1' );");
			db.execSQL("CREATE TABLE favorites(_id integer primary key autoincrement, path text );");
			db.execSQL("CREATE TABLE statistics(_id integer primary key autoincrement, documents_size text, apks_size text, archives_size text, photo_size text, music_size text, video_size text, download_size text, documents_count INTEGER DEFAULT '0', apks_count INTEGER DEFAULT '0', archives_count INTEGER DEFAULT '0', photo_count INTEGER DEFAULT '0', music_count INTEGER DEFAULT '0', video_count INTEGER DEFAULT '0', application_count INTEGER DEFAULT '0', download_count INTEGER DEFAULT '0', favorites_count INTEGER DEFAULT '0' );");
			db.execSQL("CREATE TABLE bookmark(_id integer primary key autoincrement, filename text, postion text, begin INTEGER, end INTEGER, content text, date timestamp);");
			db.execSQL("CREATE TABLE video(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");

			// These fields are filled only to build the seed favorites below.
			storageRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			dcimPath = new File(storageRoot, "DCIM").getAbsolutePath();
			cameraDir = new File(dcimPath, "Camera");
			// insert default data
			ContentValues values = FileDatabaseBase.createPathValues(storageRoot);
			db.insert("favorites", null, values);
			// Example: if Camera exists, favorites holds the storage root and its DCIM/Camera
			// folder; if not, it holds the root and DCIM. Either way, two rows are added.
			if (cameraDir != null && cameraDir.exists()) {
				db.insert("favorites", null,
						FileDatabaseBase.createPathValues(cameraDir.getAbsolutePath()));
			} else {
				db.insert("favorites", null,
						FileDatabaseBase.createPathValues(dcimPath));
			}

			// statistics
			values = new ContentValues();
			values.put("documents_size", 0);
			values.put("apks_size", 0);
			values.put("archives_size", 0);
			values.put("photo_size", 0);
			values.put("music_size", 0);
			values.put("video_size", 0);
			values.put("download_size", 0);
			values.put("documents_count", 0);
			values.put("apks_count", 0);
			values.put("archives_count", 0);
			values.put("photo_count", 0);
			values.put("music_count", 0);
			values.put("video_count", 0);
			values.put("application_count", 0);
			values.put("download_count", 0);
			// favorites_count starts at 2 to match the two favorites inserted above.
			values.put("favorites_count", 2);
			db.insert("statistics", null, values);
		} catch (SQLException sql) {
			Log.e("onCreate", "SQLException", sql);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("oldVersion", "oldVersion=" + oldVersion);
		Log.e("newVersion", "newVersion=" + newVersion);
		// 删除表格
		db.execSQL("DROP TABLE IF EXISTS documents");
		db.execSQL("DROP TABLE IF EXISTS archivers");
		db.execSQL("DROP TABLE IF EXISTS apkarchivers");
		db.execSQL("DROP TABLE IF EXISTS favorites");
		db.execSQL("DROP TABLE IF EXISTS statistics");
		db.execSQL("DROP TABLE IF EXISTS bookmark");
		db.execSQL("DROP TABLE IF EXISTS video");
		onCreate(db);
	}
}
