/*
 * Closes the dialog whose button was pressed and takes no other action, leaving the favorites
 * screen's state untouched.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FavoritesCancelClickListener implements DialogInterface.OnClickListener {

	final FavoritesActivity activity;

	FavoritesCancelClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
