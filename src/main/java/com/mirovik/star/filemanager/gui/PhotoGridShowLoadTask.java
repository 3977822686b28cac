/*
 * Runnable that only calls loadPhotos on the activity, on whatever thread runs it.
 */
package com.mirovik.star.filemanager.gui;

final class PhotoGridShowLoadTask implements Runnable {

	final public void run() {
		activity.loadPhotos();
	}

	final PhotoGridShowActivity activity;

	PhotoGridShowLoadTask(PhotoGridShowActivity photogridshowactivity) {
		this.activity = photogridshowactivity;
	}
}
