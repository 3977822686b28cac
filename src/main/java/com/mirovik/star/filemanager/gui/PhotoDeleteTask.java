/*
 * Deletion job for PhotoCategoryActivity that counts two things separately: files found on disk
 * and store rows removed. The disk count is subtracted from the application adapter's bottom
 * value, and the row count is sent with message 2. onRefresh can stop the job between items.
 */
package com.mirovik.star.filemanager.gui;

import android.provider.MediaStore;

import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Deletes each listed file and its media store row, then reports through handler2 with
 * message 2.
 */
final class PhotoDeleteTask implements RefreshListener, Runnable {

	/**
	 * Setting the flag makes run return before the next item, with no adapter update and no
	 * message.
	 */
	final public void onRefresh() {
		cancelled = true;
	}

	final public void run() {
		Iterator iterator = fileInfos.iterator();
		do {
			if (!iterator.hasNext())
				break;
			FileInfo fileinfo = (FileInfo) iterator.next();
			if (cancelled)
				return;
			if (fileinfo != null) {
				// The value stored with setModified is used as the row _id in the delete.
				long l = fileinfo.getModified();
				if (fileinfo.getFile().exists()) {
					// Counted whenever the file existed, whatever delete() returns.
					fileinfo.getFile().delete();
					mediaDeletedCount++;
				}
				// The row is deleted even when the file was already gone: a missing file with a
				// row still present leaves the disk count at 0 and the row count at 1.
				int i = photoCategoryActivity.getBaseContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (new StringBuilder("_id=")).append(l).toString(), null);
				if (i > 0)
					fileDeletedCount++;
			}
		} while (true);
		if (photoCategoryActivity.app.getAdapter() != null) {
			LayoutSpacing layoutspacing = photoCategoryActivity.app.getAdapter();
			// Lowers the bottom value by the files found: 20 with 3 existing files becomes 17.
			int j = photoCategoryActivity.app.getAdapter().getBottom();
			layoutspacing.setBottom(j - mediaDeletedCount);
		}
		// The argument is the number of store rows removed, which the receiver treats as success
		// when positive.
		HandlerUtil.sendMessageWithArg(photoCategoryActivity.handler2, 2, fileDeletedCount);
	}

	private int mediaDeletedCount;
	final PhotoCategoryActivity photoCategoryActivity;
	private int fileDeletedCount;
	private boolean cancelled;
	/**
	 * Items may be null; those are skipped.
	 */
	private List fileInfos;

	public PhotoDeleteTask(PhotoCategoryActivity photocategoryactivity, List list) {
		this.photoCategoryActivity = photocategoryactivity;
		mediaDeletedCount = 0;
		fileDeletedCount = 0;
		fileInfos = list;
	}
}
