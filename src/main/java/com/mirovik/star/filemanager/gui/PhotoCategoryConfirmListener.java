package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PhotoCategoryConfirmListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * The dialog is dismissed before onConfirmed runs.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		activity.onConfirmed();
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryConfirmListener(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
