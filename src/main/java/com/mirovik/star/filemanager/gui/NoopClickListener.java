package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Listener that does nothing, for buttons that should only close the dialog.
 */
final class NoopClickListener implements DialogInterface.OnClickListener {

	final FilesBrowserActivity activity;

	NoopClickListener(FilesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// NO-OP
	}

}
