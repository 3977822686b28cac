/*
 * Wraps one shared SQLite database that records recently used documents, archives, APK archives
 * and videos, favorite directories, bookmarks and a single statistics row. A caller constructs it
 * with a Context, which fetches the helper cached in FileDatabaseBase. The caller then calls
 * open() to put the writable database into the db field before using any other method, and close()
 * releases both that database and the shared helper. Writes go through ContentValues into the
 * tables the helper creates, and most write methods return -1 without touching anything while db
 * is null. Query, find and search methods hand back a Cursor, and the caller is responsible for
 * closing it.
 */
package com.mirovik.star.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 基于SQLite的数据库处理类
 * 
 */
public final class FileDatabase extends FileDatabaseBase {
	/**
	 * Null until open() runs. The -1 guards in the write methods test this field, but the query,
	 * find and search methods dereference it directly, so open() must come first.
	 */
	private SQLiteDatabase db;
	private Context context;

	public FileDatabase(Context context) {
		this.context = context;
		// The helper is a static field shared by every instance. getHelper builds it on first use
		// with this context and returns that same object afterward, so contexts passed by later
		// instances are not used to build a new helper.
		helper = FileDatabaseBase.getHelper(this.context);
	}
	
	/**
	 * 作用：打开数据库
	 * **/
	public final FileDatabase open() {
		// getWritableDatabase runs the helper's onCreate or onUpgrade when the file is new or has
		// an older version, so the first open() may create and seed every table. Returning this
		// lets a caller chain construction and open().
		db = helper.getWritableDatabase();
		return this;
	}

	/**
	 * 作用：添加常用目录
	 * **/
	public final long insertFavorite(String path) {
		if (db == null) {
			// This is the same -1 that SQLiteDatabase.insert returns when a row cannot be
			// inserted.
			return -1;
		}
		ContentValues values = FileDatabaseBase.createPathValues(path);
		// insert returns the new row's _id, and AUTOINCREMENT makes it larger than any id this
		// table has used before.
		return db.insert("favorites", null, values);
	}
	
	/**
	 * 作用：添加最近使用统计数据
	 * **/
	public final long insertStatistics(long documentsSize, long apksSize, long archivesSize,
			long photoSize, long musicSize, long videoSize,
			long documentsCount, long apksCount, long archivesCount,
			long photoCount, long musicCount, long videoCount,
			long applicationCount, long downloadCount, long favoritesCount) {
		if (db == null) {
			return -1;
		}
		// This adds a new row rather than changing row _id 1. The set and update methods and
		// queryStatistics only address _id 1, so a row added here is not seen by them.
		ContentValues values = new ContentValues();
		// The size columns are declared text in the schema, so SQLite stores these longs with text
		// affinity.
		values.put("documents_size", documentsSize);
		values.put("apks_size", apksSize);
		values.put("archives_size", archivesSize);
		values.put("photo_size", photoSize);
		values.put("music_size", musicSize);
		values.put("video_size", videoSize);
		values.put("documents_count", documentsCount);
		values.put("apks_count", apksCount);
		values.put("archives_count", archivesCount);
		values.put("photo_count", photoCount);
		values.put("music_count", musicCount);
		values.put("video_count", videoCount);
		values.put("application_count", applicationCount);
		values.put("download_count", downloadCount);
		values.put("favorites_count", favoritesCount);
		return db.insert("statistics", null, values);
	}

	/**
	 * 作用：添加打开的视屏
	 * **/
	public final long insertVideo(String path, int type) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", path);
		// type is stored as given. The schema default of 0 applies only when the column is left
		// out.
		values.put("type", type);
		return db.insert("video", null, values);
	}
	/**
	 * 作用：添加本地文档
	 * **/
	public final long insertDocument(String path, int type) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("type", type);
		return db.insert("documents", null, values);
	}
	/**
	 * 作用：添加压缩文档
	 * **/
	public final long insertArchiver(String path) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", path);
		// This writes type 0 explicitly, the same value the archivers schema default would give.
		values.put("type", 0);
		return db.insert("archivers", null, values);
	}
	/**
	 * 作用：添加APK压缩文档
	 * **/
	public final long insertApkArchiver(String path) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		// No type is put here, so the apkarchivers column default of 1 fills it.
		values.put("path", path);
		return db.insert("apkarchivers", null, values);
	}

	/**
	 * 作用：删除文档
	 * 
	 * @param id
	 *            文档编号
	 * @return 影响行数，若大于0成功
	 * 
	 * **/
	public final int deleteDocument(long id) {
		if (db == null) {
			return -1;
		}
		// The long id is concatenated into the where clause. delete returns the number of rows
		// removed, which is 0 when no row has this id.
		return db.delete("documents", " _id = " + id, null);
	}

	/**
	 * 作用：删除压缩文档
	 * 
	 * @param id
	 *            文档编号
	 * @return 影响行数，若大于0成功
	 * 
	 * **/
	public final int deleteArchiver(long id) {
		if (db == null) {
			return -1;
		}
		return db.delete("archivers", " _id = " + id, null);
	}

	/**
	 * 作用：设置文档数量
	 * **/
	public final int setDocumentsCount(long documentsCount) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("documents_count", documentsCount);
		// Statistics writes target _id 1, the single row that onCreate seeds as the table's first
		// autoincrement id. If that row is absent, update returns 0.
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setDocumentsStatistics(long documentsCount, long documentsSize) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("documents_count", documentsCount);
		values.put("documents_size", documentsSize);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setApksCount(long apksCount) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("apks_count", apksCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setApksStatistics(long apksCount, long apksSize) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("apks_count", apksCount);
		values.put("apks_size", apksSize);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setArchivesCount(long archivesCount) {
		// Requires open() first: db is used here without the null guard that returns -1.
		ContentValues values = new ContentValues();
		values.put("archives_count", archivesCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setArchivesStatistics(long archivesCount, long archivesSize) {
		ContentValues values = new ContentValues();
		values.put("archives_count", archivesCount);
		values.put("archives_size", archivesSize);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setPhotoCount(long photoCount) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("photo_count", photoCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}
	public final int setVideoCount(long videoCount){
		if(db==null){
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("video_count", videoCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}
	/**
	 * This writes the same video_count column as setVideoCount, because the statistics table has
	 * no separate total column.
	 */
	public final int setVideoTotal(long videoTotal){
	if(db==null){
		return -1;
		}
	ContentValues values = new ContentValues();
	values.put("video_count", videoTotal);
	return db.update("statistics", values, " _id = 1",
	null);
	}

	public final int setMusicCount(long musicCount) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("music_count", musicCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	public final int setFavoritesCount(long favoritesCount) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("favorites_count", favoritesCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	/**
	 * Overwrites every counter and size column of row _id 1 in one update except download_size,
	 * which no method in this class writes after onCreate sets it.
	 */
	public final int updateStatistics(long documentsSize, long apksSize, long archiversSize,
			long photoSize, long musicSize, long videoSize, long documentsCount,
			long apksCount, long archiverCount, long photoCount,
			long musicCount, long videoCount, long applicationCount,
			long downloadCount, long favoritesCount) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("documents_size", documentsSize);
		values.put("apks_size", apksSize);
		values.put("archives_size", archiversSize);
		values.put("photo_size", photoSize);
		values.put("music_size", musicSize);
		values.put("video_size", videoSize);
		values.put("documents_count", documentsCount);
		values.put("apks_count", apksCount);
		values.put("archives_count", archiverCount);
		values.put("photo_count", photoCount);
		values.put("music_count", musicCount);
		values.put("video_count", videoCount);
		values.put("application_count", applicationCount);
		values.put("download_count", downloadCount);
		values.put("favorites_count", favoritesCount);
		return db.update("statistics", values, " _id = 1",
				null);
	}

	/**
	 * 作用：删除打开最近使用过的压缩包
	 * **/
	public final int deleteApkArchiver(long id) {
		if (db == null) {
			return -1;
		}
		return db.delete("apkarchivers", " _id = " + id, null);
	}

	/**
	 * 作用：删除收藏夹
	 * **/
	public final int deleteFavorite(long id) {
		if (db == null) {
			return -1;
		}
		return db.delete("favorites", " _id = " + id, null);
	}

	/**
	 * 作用：删除所有常用目录
	 * **/
	public final int clearFavorites() {
		if (db == null) {
			return -1;
		}
		// Autoincrement ids start at 1, so _id > 0 matches every row. delete returns how many rows
		// were removed.
		return db.delete("favorites", " _id > 0", null);
	}

	/**
	 * 作用：获取数据库中所有常用目录
	 * 
	 * @return Cursor
	 * **/
	public final Cursor queryFavorites() {
		// A null column list returns every column in table order, _id then path. PathUpdateTask
		// reads these by index 0 and 1.
		return db.query("favorites", null, null, null, null, null,
				null);
	}

	/**
	 * 作用：获取最近使用统计数据集合
	 * 
	 * @return Cursor
	 * **/
	public final Cursor queryStatistics() {
		// Reads only the seeded row _id 1. The cursor is empty if that row was never created.
		return db.query("statistics", null, " _id = 1 ", null,
				null, null, null);
	}

	/**
	 * 作用：获取最近使用过的视频
	 * **/
	public final Cursor queryVideos() {
		return db.query("video", null, null, null, null, null,
				null);
	}
	/**
	 * 作用：获取最近使用过的文档
	 * **/
	public final Cursor queryDocuments() {
		return db.query("documents", null, null, null, null, null,
				null);
	}
	/**
	 * 作用：获取最近压缩的文档
	 * **/
	public final Cursor queryArchivers() {
		return db.query("archivers", null, null, null, null, null,
				null);
	}
	/**
	 * 作用：获取最近使用Apk压缩包
	 * **/
	public final Cursor queryApkArchivers() {
		return db.query("apkarchivers", null, null, null, null,
				null, null);
	}

	/**
	 * 作用：获取指定路径的常用目录
	 * 
	 * @param path
	 *            路径
	 * @return Cursor
	 * **/
	public final Cursor findFavoritesByPath(String path) {
		// String.valueOf turns a null path into the text "null", so a null argument matches only a
		// stored path with that text and never NULL rows.
		return db.query("favorites", null, "path=?",
				new String[] { String.valueOf(path) }, null, null, null);
	}

	/**
	 * 作用：获取视频中指定路径的记录
	 * 
	 * @param path
	 *            路径
	 * @return Cursor
	 * **/
	public final Cursor findVideosByPath(String path) {
		return db.query("video", null, "path=?",
				new String[] { String.valueOf(path) }, null, null, null);
	}
	/**
	 * 作用：获取文档中指定路径的记录
	 * @param path
	 *            路径
	 * @return Cursor
	 * **/
	public final Cursor findDocumentsByPath(String path) {
		return db.query("documents", null, "path=?",
				new String[] { String.valueOf(path) }, null, null, null);
	}
	/**
	 * 作用：获取压缩包中指定路径的记录
	 * @param path
	 *            路径
	 * @return Cursor
	 * **/
	public final Cursor findArchiversByPath(String path) {
		return db.query("archivers", null, "path=?",
				new String[] { String.valueOf(path) }, null, null, null);
	}
	/**
	 * 作用：获取APK压缩包中指定路径的记录
	 * @param path
	 *            路径
	 * @return Cursor
	 * **/
	public final Cursor findApkArchiversByPath(String path) {
		return db.query("apkarchivers", null, "path=?",
				new String[] { String.valueOf(path) }, null, null, null);
	}
	/**
	 * 作用：搜索字符串在收藏的路径是否存在
	 * 
	 * @param path
	 *            待搜索字符串
	 * @return Cursor
	 * **/
	public final Cursor searchFavorites(String path) {
		// The patterns match a path that ends with the argument or lies under it. Any '%' or '_' in
		// the argument acts as a wildcard, and SQLite LIKE ignores ASCII case.
		return db.query("favorites", null, "path like ? or path like ?",
				new String[] { "%" + path, "%" + path + "/%" }, null, null, null);
	}
	/**
	 * 作用：搜索字符串在压缩包中是否存在
	 * @param path
	 *            待搜索字符串
	 * @return Cursor
	 * **/
	public final Cursor searchArchivers(String path) {
		// Uses the same suffix and subdirectory LIKE patterns as searchFavorites.
		return db.query("archivers", null, "path like ? or path like ?",
				new String[] { "%" + path, "%" + path + "/%" }, null, null, null);
	}
	/**
	 * 作用：搜索字符串在Apk压缩包中是否存在
	 * @param path
	 *            待搜索字符串
	 * @return Cursor
	 * **/
	public final Cursor searchApkArchivers(String path) {
		return db.query("apkarchivers", null, "path like ? or path like ?",
				new String[] { "%" + path, "%" + path + "/%" }, null, null, null);
	}
	/**
	 * 作用：搜索字符串在文档中是否存在
	 * @param path
	 *            待搜索字符串
	 * @return Cursor
	 * **/
	public final Cursor searchDocuments(String path) {
		return db.query("documents", null, "path like ? or path like ?",
				new String[] { "%" + path, "%" + path + "/%" }, null, null, null);
	}
	public final Cursor searchVideos(String path) {
		return db.query("video", null, "path like ? or path like ?",
				new String[] { "%" + path, "%" + path + "/%" }, null, null, null);
	}
	public final int updateVideoPath(long id, String newPath) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", newPath);
		// The id is bound as a string argument. Because _id has integer affinity, SQLite converts
		// the argument and compares it as a number.
		return db.update("video", values, "_id=?", new String[] { String.valueOf(id) });
	}
	/**
	 * 作用：更新收藏目录路径
	 * 
	 * @param id
	 *            编号
	 * @param newPath
	 *            新路径
	 * **/
	public final int updateFavoritePath(long id, String newPath) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", newPath);
		return db.update("favorites", values, " _id = " + id,
				null);
	}
	/**
	 * 作用：更新文档目录路径
	 * 
	 * @param id
	 *            编号
	 * @param newPath
	 *            新路径
	 * **/
	public final int updateDocumentPath(long id, String newPath, int type) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", newPath);
		// type is overwritten along with the path. PathUpdateTask passes 0 here.
		values.put("type", type);
		return db.update("documents", values, " _id = " + id,
				null);
	}
	/**
	 * 作用：更新压缩目录路径
	 * 
	 * @param id
	 *            编号
	 * @param newPath
	 *            新路径
	 * **/
	public final int updateArchiverPath(long id, String newPath, int type) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", newPath);
		values.put("type", type);
		return db.update("archivers", values, " _id = " + id,
				null);
	}
	/**
	 * 作用：更新APK压缩目录路径
	 * 
	 * @param id
	 *            编号
	 * @param newPath
	 *            新路径
	 * **/
	public final int updateApkArchiverPath(long id, String newPath) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("path", newPath);
		return db.update("apkarchivers", values, " _id = "
				+ id, null);
	}
	/**
	 * 作用：添加书签
	 */
	public final long insertBookmark(String filename, String postion, int begin, int end, String content) {
		if (db == null) {
			return -1;
		}
		// The date column is not set and has no default, so it stays NULL for rows added here.
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		values.put("postion", postion);
		values.put("begin", begin);
		values.put("end", end);
		values.put("content", content);
		return db.insert("bookmark", null, values);
	}
	/**
	 * 作用：删除指定书签
	 */
	public final int deleteBookmark(long id) {
		if (db == null) {
			return -1;
		}
		return db.delete("bookmark", " _id = " + id, null);
	}

	/**
	 * 获取指定文件的书签
	 */
	public final Cursor findBookmarksByFileName(String filename) {
		// SQLite column names are case-insensitive, so fileName matches the filename column the
		// helper creates.
		return db.query("bookmark", null, "fileName = ?",
				new String[] { String.valueOf(filename) }, null, null, null);
	}

	/**
	 * 关闭数据库,收尾连接
	 * */
	public final void close() {
		// helper is static and shared, so closing it affects every FileDatabase instance. The
		// field still holds the same helper, so a later open() asks it for a database again.
		if (db != null) {
			db.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

	public final int deleteVideo(long id) {
		if (db == null) {
			return -1;
		}
		return db.delete("video", " _id = " + id, null);
	}
	public final int deleteVideoByPath(String path) {
		if (db == null) {
			return -1;
		}
		// Removes every row with exactly this path, so repeated inserts of one video by
		// insertVideo all go at once.
		return db.delete("video", "path=?",
				new String[] { String.valueOf(path) });
	}
	/**
	 * 作用：根据Path删除收藏夹信息
	 */
	public final int deleteFavoriteByPath(String path) {
		if (db == null) {
			return -1;
		}
		return db.delete("favorites", "path=?",
				new String[] { String.valueOf(path) });
	}
	/**
	 * 作用：根据Path删除文档信息
	 */
	public final int deleteDocumentByPath(String path) {
		if (db == null) {
			return -1;
		}
		return db.delete("documents", "path=?",
				new String[] { String.valueOf(path) });
	}
	/**
	 * 作用：根据Path删除压缩文档信息
	 */
	public final int deleteArchiverByPath(String path) {
		if (db == null) {
			return -1;
		}
		return db.delete("archivers", "path=?",
				new String[] { String.valueOf(path) });
	}
	/**
	 * 作用：根据Path删除压缩包信息
	 */
	public final int deleteApkArchiverByPath(String path) {
		if (db == null) {
			return -1;
		}
		return db.delete("apkarchivers", "path=?",
				new String[] { String.valueOf(path) });
	}
}
