/*
 * Reloads favorites from the database while holding AppConstants.lock. run prepares a Looper for
 * its thread and cancels a running MediaScanner. Each row gives an id and a path. Existing paths
 * become FileInfo entries in fileList (folders order 2, files 1). Missing paths are collected and
 * deleted afterward, and the stored favorites count is then rewritten. An empty result sends 11 to
 * messageHandler. onRefresh sets a flag that stops the row loop and skips the final adapter
 * update.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the favorites from the database and removes entries whose files no
 * longer exist.
 */
final class FavoritesLoader implements ImageJob {

	final FavoritesActivity activity;

	/**
	 * Once onRefresh sets this flag it is never cleared, so a cancelled loader stays cancelled.
	 */
	private boolean cancelled;

	FavoritesLoader(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		cancelled = true;
	}

	@Override
	public final void run() {
		Looper.prepare();
		if (MediaScanner.getInstance(activity.getBaseContext()).isRunning()) {
			MediaScanner.getInstance(activity.getBaseContext()).cancel();
		}
		Cursor cursor = null;
		try {
			AppConstants.lock.lock();
			activity.fileList.clear();
			activity.fileDatabase.open();
			if (!cancelled) {
				// count restarts at zero and grows only when an entry is added, so it equals the
				// number of entries in fileList.
				activity.count = 0;
				cursor = activity.fileDatabase.queryFavorites();
				final List<Long> cleaner = new ArrayList<>();
				if (cursor != null) {
					if (cursor.getCount() == 0) {
						HandlerUtil.sendEmptyMessage(activity.messageHandler,
								11);
					} else {
						while (cursor.moveToNext() && !cancelled) {
							final long order = cursor.getLong(0);
							final String path = cursor.getString(1);

							final File file = new File(path);
							if (file.exists()) {
								final FileInfo info = new FileInfo(file,
										file.isFile() ? FileUtil
												.getFileIconResId(file)
												: R.drawable.icon_folder);
								// The row's first column is kept as the entry's modified value.
								// The same id is the key for deleteFavorite.
								info.setModified(order);
								info.setOrder(file.isDirectory() ? 2 : 1);
								if (!activity.fileList.contains(info)) {
									activity.count++;
									activity.fileList.add(info);
								}
							} else {
								cleaner.add(order);
							}

							// Sorting and message 2 happen only on the last row. A cancel before
							// that row ends the loop, so no message 2 is sent and the list is not
							// reshown.
							if (cursor.isLast()) {
								Collections.sort(activity.fileList,
										activity.fileComparator);
								HandlerUtil.sendEmptyMessage(activity.listHandler, 2);
							}
						}
					}
				}

				// Only rows with positive ids are deleted, and the count is written only when some
				// path was missing. For example, 5 rows with 2 missing paths store a count of 3.
				if (!cleaner.isEmpty()) {
					for (final Long order : cleaner) {
						if (order > 0) {
							activity.fileDatabase.deleteFavorite(order);
						}
					}
					activity.fileDatabase.setFavoritesCount(activity.count);
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed; the finally block still closes the cursor and
			// database and releases the lock.
			Log.e("FavoritesActivity", "Exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			activity.fileDatabase.close();
			AppConstants.lock.unlock();
			if (!cancelled && (activity.application.getAdapter() != null)) {
				activity.application.getAdapter().setSpacing(activity.count);
			}
		}
	}
}
