package com.mirovik.star.filemanager.gui;

/**
 * Runnable wrapper that calls refreshList on the activity.
 */
final class PhotoCategoryRefreshTask implements Runnable {

	final public void run() {
		activity.refreshList();
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryRefreshTask(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
