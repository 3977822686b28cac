/*
 * Listener for the format choice dialog: the chosen index becomes MusicActivity.checkedCount,
 * which MusicHandler compares with each file's order, and the format filter is then applied again.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class MusicSortListener implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		activity.checkedCount = i;
		MusicActivity.applyFormatFilter(activity);
	}

	MusicSortListener(MusicActivity activity) {
		this.activity = activity;
	}

	final MusicActivity activity;
}
