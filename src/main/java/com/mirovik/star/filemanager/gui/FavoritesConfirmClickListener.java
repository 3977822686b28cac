/*
 * Confirms a favorites dialog. It closes the dialog first and then calls activity.confirmAction,
 * so that action runs with the dialog already gone.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FavoritesConfirmClickListener implements DialogInterface.OnClickListener {

	final FavoritesActivity activity;

	FavoritesConfirmClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
		activity.confirmAction();
	}
}
