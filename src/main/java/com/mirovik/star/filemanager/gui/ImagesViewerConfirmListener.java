package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Confirmation handler for the image viewer: a click closes the dialog first and then asks the
 * activity to start deleting.
 */
final class ImagesViewerConfirmListener implements DialogInterface.OnClickListener {

    final ImagesViewerActivity activity;

    ImagesViewerConfirmListener(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startDelete();
    }
}
