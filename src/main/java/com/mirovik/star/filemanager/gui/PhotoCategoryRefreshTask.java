package com.mirovik.star.filemanager.gui;

/**
 * Runnable wrapper that calls reloadCategories on the activity.
 */
final class PhotoCategoryRefreshTask implements Runnable {

	final public void run() {
		activity.reloadCategories();
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryRefreshTask(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
