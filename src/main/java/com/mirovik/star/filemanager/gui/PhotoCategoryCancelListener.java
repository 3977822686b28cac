/*
 * Dialog button listener that only dismisses its dialog; the activity it holds is never read in
 * this class.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PhotoCategoryCancelListener implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryCancelListener(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
