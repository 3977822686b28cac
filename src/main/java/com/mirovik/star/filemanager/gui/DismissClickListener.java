/*
 * Dialog button handler that only closes the dialog; onClick never reads the stored
 * MainSearchActivity.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    final MainSearchActivity activity;

    DismissClickListener(final MainSearchActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
