/*
 * Loads images from the media store on a worker thread into PhotoActivity's shared fileList. Files
 * that exist, are not empty and are not hidden are listed and counted in pendingCount. The ids of
 * all other rows are collected and deleted from the store after the list is sent. Once the rows
 * are read the list is sorted and the handler gets message 2 unless cancelled, and the count is
 * always passed to the application adapter's setBottom.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Background job that reads image rows into fileList. It sends 11 to messageHandler for no rows,
 * and 2 to handler after the rows are read.
 */
final class PhotoLoadTask implements ImageJob {

	/**
	 * Drops queued messages 1 and 2 and sets cancelled, which stops the row loop and blocks
	 * message 2.
	 */
	final public void onRefresh() {
		photoActivity.handler.removeMessages(1);
		photoActivity.handler.removeMessages(2);
		cancelled = true;
	}

	final public void run() {
		Looper.prepare();
		// A running MediaScanner is cancelled before the query starts.
		if (MediaScanner.getInstance(photoActivity.getBaseContext()).isRunning()) {
			MediaScanner mediascanner = MediaScanner.getInstance(photoActivity.getBaseContext());
			mediascanner.cancel();
		}
		try {
			if (!cancelled) {
				// The count and list are reset before the query, so each load starts from empty.
				photoActivity.pendingCount = 0;
				photoActivity.fileList.clear();
				Cursor cursor = photoActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoActivity.projection, null, null, null);
				List list = new ArrayList();
				if (cursor != null) {
					// With no rows, the job sends 11 and returns; the finally block still sets the
					// bottom to 0 when not cancelled.
					if (cursor.getCount() == 0) {
						cursor.close();
						HandlerUtil.sendEmptyMessage(photoActivity.messageHandler, 11);
						return;
					}
					do {
						// Cancellation is checked before each row.
						if (!cursor.moveToNext() || cancelled)
							break;
						long l = cursor.getLong(0);
						String s = cursor.getString(1);
						File file = new File(s);
						// On Unix, a name starting with a dot such as ".thumb.jpg" is hidden, so
						// its row goes on the delete list too.
						if (!file.exists() || file.length() <= 0L || file.isHidden()) {
							list.add(Long.valueOf(l));
						}
						else {
							photoActivity.pendingCount++;
							FileInfo fileinfo = new FileInfo(file, file.isFile() ? FileUtil.getFileIconResId(file) : R.drawable.icon_folder);
							// The first column is stored through setModified; PhotoDeleteTask
							// later uses it as the row _id.
							fileinfo.setModified(l);
							fileinfo.setOrder(PhotoActivity.getPhotoFileType(file));
							photoActivity.fileList.add(fileinfo);
						}
					} while (true);
					// Sent even when no file was kept, so the handler can close the dialog and
					// show the empty text.
					if (!cancelled) {
						Collections.sort(photoActivity.fileList, photoActivity.fileComparator);
						HandlerUtil.sendEmptyMessage(photoActivity.handler, 2);
					}
					// Remove media store rows whose files are missing, empty or hidden
					if (!list.isEmpty()) {
						Iterator iterator = list.iterator();
						do {
							if (!iterator.hasNext()) {
								// Set once the last stale row is handled; the finally block sets
								// the same value again.
								photoActivity.application.getAdapter().setBottom(photoActivity.pendingCount);
								break;
							}
							long l1 = ((Long) iterator.next()).longValue();
							// Only positive ids are used in the delete.
							if (l1 > 0L)
								photoActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (new StringBuilder("_id=")).append(l1).toString(), null);
						} while (true);
					}
					cursor.close();
				}
			}
		}
		catch (Exception exception) {
			// After an error, any queued message 2 is replaced by one fresh message 2, so the list
			// is still shown and the dialog closed unless cancelled.
			Log.e("PhotoActivity", "Exception", exception);
			if (!cancelled) {
				photoActivity.handler.removeMessages(2);
				HandlerUtil.sendEmptyMessage(photoActivity.handler, 2);
			}
		}
		finally {
			// Runs even after an exception, so the adapter gets the count reached so far unless
			// the job was cancelled.
			if (!cancelled && photoActivity.application.getAdapter() != null)
				photoActivity.application.getAdapter().setBottom(photoActivity.pendingCount);
		}
	}

	private boolean cancelled;
	final PhotoActivity photoActivity;

	PhotoLoadTask(PhotoActivity photoactivity) {
		this.photoActivity = photoactivity;
	}
}
