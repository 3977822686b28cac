package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    final MainSearchActivity activity;

    /**
     * For dialog buttons that need a listener but no action of their own.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Nothing should happen.
    }

    NoOpClickListener(final MainSearchActivity a) {
        this.activity = a;
    }
}
