/*
 * Declares two click listeners whose onClick runs no code, one bound to FilesBrowserActivity and
 * one to MainSearchActivity. A button given either listener triggers no action of its own. The
 * activity each one stores is never read in onClick.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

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

/**
 * Click listener that does nothing.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    final MainSearchActivity activity;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Nothing should happen.
    }

    NoOpClickListener(final MainSearchActivity a) {
        this.activity = a;
    }
}
