/*
 * Dialog button listener that closes its dialog and then starts the delete through
 * PhotoCategoryActivity.startDeleteTask, passing the activity it was built with.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PhotoCategoryConfirmListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * The dialog is dismissed before the delete starts.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		PhotoCategoryActivity.startDeleteTask(activity);
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryConfirmListener(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
