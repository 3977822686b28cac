/*
 * Worker entry point: it prepares a Looper for its thread, cancels a running MediaScanner, and
 * then runs PhotoCategoryActivity.scanCategories on this same thread.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Looper;

import com.mirovik.star.filemanager.task.MediaScanner;

public final class PhotoCategoryLoadTask implements Runnable {

	final public void run() {
		Looper.prepare();
		if (MediaScanner.getInstance(activity.getBaseContext()).isRunning()) {
			MediaScanner mediascanner = MediaScanner.getInstance(activity.getBaseContext());
			mediascanner.cancel();
		}
		PhotoCategoryActivity.scanCategories(activity);
	}

	final PhotoCategoryActivity activity;

	public PhotoCategoryLoadTask(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
