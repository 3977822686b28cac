/*
 * run() does all the work on whichever thread runs it. It opens the shared FileDatabase and
 * rewrites matching MediaStore image rows inline. It then handles the documents, APK archive and
 * archive tables, the MediaStore audio and video tables, and the app's video and favorites tables,
 * and finally closes the database. Every step finds rows by a path pattern, reads the id from
 * column 0 and the path from column 1, and writes back the path with oldPath replaced. An
 * exception anywhere stops the remaining steps silently, and the finally block still notifies the
 * handler.
 */
package com.mirovik.star.filemanager.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.Strings;

/**
 * Rewrites every stored path containing oldPath to use newPath, in the app's own tables (video
 * included) and in the
 * MediaStore image, audio and video tables, then posts message 10 to the handler.
 */
public final class PathUpdateTask implements Runnable {
	/**
	 * Column order matters because the loops read _id at index 0 and the data path at index 1.
	 */
	private String[] imageColumns = { "_id", MediaStore.Images.Media.DATA };
	private String[] audioColumns = { "_id", MediaStore.Audio.Media.DATA };
	private String[] videoColumns = { "_id", MediaStore.Video.Media.DATA };
	private Handler handler = null;
	private Context context;
	private String oldPath;
	private String newPath;
	private FileDatabase database;

	public PathUpdateTask(Context context, Handler handler, String oldPath,
			String newPath, FileDatabase database) {
		super();
		this.handler = handler;
		this.context = context;
		this.newPath = newPath;
		this.oldPath = oldPath;
		this.database = database;
	}

	private void updateDocuments() {
		Cursor cursor = database.searchDocuments(oldPath);
		String docPath, newDocPath;
		long documentId;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// The cursor comes from a null-column query, so column 0 is _id and column 1
					// is path, following the table's CREATE statement.
					documentId = cursor.getLong(0);
					docPath = cursor.getString(1);
					if (!Strings.isEmpty(docPath)) {
						// String.replace swaps every occurrence, not only the leading one.
						// Example: with oldPath /a and newPath /b, the path /a/x/a becomes /b/x/b.
						newDocPath = docPath.replace(oldPath, newPath);
						// Passes type 0, which resets the stored type of each renamed document.
						database.updateDocumentPath(documentId, newDocPath, 0);
					}
				}
			}
			cursor.close();
		}
	}

	private void updateApkArchivers() {
		Cursor cursor = database.searchApkArchivers(oldPath);
		String zipPath, newZipPath;
		long zipId;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					zipId = cursor.getLong(0);
					zipPath = cursor.getString(1);
					if (!Strings.isEmpty(zipPath)) {
						newZipPath = zipPath.replace(oldPath, newPath);
						database.updateApkArchiverPath(zipId, newZipPath);
					}
				}
			}
			cursor.close();
		}
	}

	private void updateArchivers() {
		Cursor cursor = database.searchArchivers(oldPath);
		String zipPath, newZipPath;
		long zipId;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					zipId = cursor.getLong(0);
					zipPath = cursor.getString(1);
					if (!Strings.isEmpty(zipPath)) {
						newZipPath = zipPath.replace(oldPath, newPath);
						// Passes type 0, which resets the stored type of each renamed archive.
						database.updateArchiverPath(zipId, newZipPath, 0);
					}
				}
			}
			cursor.close();
		}
	}

	private void updateVideos() {
		Cursor cursor = database.searchVideos(oldPath);
		if (cursor != null) {
			// No getCount check is needed here, because moveToNext returns false on an empty
			// cursor.
			while (cursor.moveToNext()) {
				String videoPath = cursor.getString(1);
				if (!Strings.isEmpty(videoPath)) {
					database.updateVideoPath(cursor.getLong(0), videoPath.replace(oldPath, newPath));
				}
			}
			cursor.close();
		}
	}

	private void updateFavorites() {
		Cursor cursor = database.searchFavorites(oldPath);
		String favPath, newFavPath;
		long favId;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					favId = cursor.getLong(0);
					favPath = cursor.getString(1);
					if (!Strings.isEmpty(favPath)) {
						newFavPath = favPath.replace(oldPath, newPath);
						database.updateFavoritePath(favId, newFavPath);
					}
				}
			}
			cursor.close();
		}
	}

	/**
	 * The LIKE patterns put % before oldPath, so oldPath itself or anything under it matches
	 * wherever it appears, not only at the start. Any '%' or '_' inside oldPath acts as a wildcard.
	 */
	private void updateAudioPaths() {
		Cursor cursor = context.getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
				Audio.Media.DATA + " like ? or " + Audio.Media.DATA + " like ?",
				new String[] { "%" + oldPath, "%" + oldPath + "/%" }, null);
		String songPath, newSongPath;
		long songId;
		ContentValues values;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					songId = cursor.getLong(0);
					songPath = cursor.getString(1);
					if (!Strings.isEmpty(songPath)) {
						newSongPath = songPath.replace(oldPath, newPath);
						values = new ContentValues();
						values.put(Audio.Media.DATA, newSongPath);
						// Each row is updated by its own _id, so the replacement computed above
						// applies to that row only.
						context.getContentResolver().update(
								Audio.Media.EXTERNAL_CONTENT_URI, values,
								Audio.Media._ID + " = " + songId, null);
					}
				}
			}
			cursor.close();
		}
	}

	private void updateVideoPaths() {
		Cursor cursor = context.getContentResolver().query(
				Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
				Video.Media.DATA + " like ? or " + Video.Media.DATA + " like ?",
				new String[] { "%" + oldPath, "%" + oldPath + "/%" }, null);
		String videoPath, newVideoPath;
		long videoId;
		ContentValues values;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					videoId = cursor.getLong(0);
					videoPath = cursor.getString(1);
					if (!Strings.isEmpty(videoPath)) {
						newVideoPath = videoPath.replace(oldPath, newPath);
						values = new ContentValues();
						values.put(Video.Media.DATA, newVideoPath);
						context.getContentResolver().update(
								Video.Media.EXTERNAL_CONTENT_URI, values,
								Video.Media._ID + " = " + videoId, null);
					}
				}
			}
			cursor.close();
		}
	}

	@Override
	public final void run() {
		try {
			// open() must come before the search helpers, which use the database field without a
			// null check.
			database.open();
			// Unlike the other lookups, these patterns have no leading %, so only a path equal to
			// oldPath or starting with oldPath plus "/" matches. Example: with oldPath /sdcard/a,
			// /sdcard/a/p.jpg matches but /mnt/sdcard/a/p.jpg does not.
			Cursor cursor = context.getContentResolver().query(
					Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
					Images.Media.DATA + " like ? or " + Images.Media.DATA + " like ?",
					new String[] { oldPath, oldPath + "/%" }, null);
			String imagePath, newImagePath;
			long imageId;
			ContentValues values;
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						imageId = cursor.getLong(0);
						imagePath = cursor.getString(1);
						if (!Strings.isEmpty(imagePath)) {
							newImagePath = imagePath.replace(oldPath, newPath);
							values = new ContentValues();
							values.put(Images.Media.DATA, newImagePath);
							context.getContentResolver().update(
									Images.Media.EXTERNAL_CONTENT_URI, values,
									Images.Media._ID + " = " + imageId, null);
						}
					}
				}
				cursor.close();
			}
			updateDocuments();
			updateApkArchivers();
			updateArchivers();
			updateAudioPaths();
			updateVideoPaths();
			updateVideos();
			updateFavorites();
			// Closing releases the helper shared by all FileDatabase instances, including any the
			// caller still holds.
			database.close();
		} catch (Exception e) {
		} finally {
			// This runs after success and after a swallowed exception, so the handler is notified
			// either way. A null handler skips the notification.
			if (handler != null)
				HandlerUtil.sendEmptyMessage(handler, 10);
		}
	}
}
