/*
 * Dialog button handler built with an image viewer activity; a click closes the dialog and makes
 * no call into that activity.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * A dialog listener that dismisses the underlying dialog
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ImagesViewerActivity activity;

    DismissDialogListener(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
