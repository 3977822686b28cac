package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Dialog button that closes the dialog, then leaves compress mode through clearSelection.
 */
final class RefreshClickListener implements DialogInterface.OnClickListener {

	final FilesBrowserActivity activity;

	RefreshClickListener(FilesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
		activity.clearSelection();
	}
}
