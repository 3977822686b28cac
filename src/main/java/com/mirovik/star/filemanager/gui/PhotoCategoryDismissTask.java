/*
 * Runnable that closes the activity's loading dialog, and only when the dialog exists, is showing
 * and the activity is not finishing.
 */
package com.mirovik.star.filemanager.gui;

final class PhotoCategoryDismissTask implements Runnable {

	final public void run() {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
			activity.loadingDialog.dismiss();
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryDismissTask(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
