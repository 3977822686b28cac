/*
 * Listener for the sort dialog: the chosen index becomes sortType, the photos are sorted again
 * with the current sortOrder, and the adapter is notified so the grid redraws in the new order.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PhotoGridShowSortListener implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		activity.sortType = i;
		activity.sortPhotos(activity.sortType, activity.sortOrder);
		activity.photoAdapter.notifyDataSetChanged();
	}

	PhotoGridShowSortListener(PhotoGridShowActivity photogridshowactivity) {
		this.activity = photogridshowactivity;
	}

	final PhotoGridShowActivity activity;
}
