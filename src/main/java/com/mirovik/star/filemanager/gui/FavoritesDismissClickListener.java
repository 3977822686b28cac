/*
 * Closes the dialog whose button was pressed; it changes no favorites state and starts no reload.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FavoritesDismissClickListener implements DialogInterface.OnClickListener {

	final FavoritesActivity activity;

	FavoritesDismissClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
	}
}
