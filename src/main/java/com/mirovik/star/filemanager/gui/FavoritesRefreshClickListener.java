/*
 * Closes its dialog and then calls activity.refreshFavorites, so the refresh starts only after the
 * dialog is gone.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FavoritesRefreshClickListener implements DialogInterface.OnClickListener {

	final FavoritesActivity activity;

	FavoritesRefreshClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
		activity.refreshFavorites();
	}
}
