/*
 * Stores the tapped filter item index in activity.checkedCount, then reloads favorites.
 * FavoritesHandler reads it as 0 all, 1 files, 2 folders.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FavoritesFilterClickListener implements DialogInterface.OnClickListener {

	final FavoritesActivity activity;

	FavoritesFilterClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
		activity.checkedCount = which;
		activity.reloadFavorites();
	}
}
