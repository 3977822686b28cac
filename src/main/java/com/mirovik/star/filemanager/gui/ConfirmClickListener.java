/*
 * Confirmation dialog button handler that closes the dialog and then starts one of two operations
 * on the owning MainSearchActivity, picked by a flag fixed at construction.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and starts the confirmed operation.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final MainSearchActivity activity;

    private final boolean isDelete;

    ConfirmClickListener(final MainSearchActivity a,
            final boolean isImageDelete) {
        this.activity = a;
        this.isDelete = isImageDelete;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Dismissed first, so the dialog is gone before either operation begins.
        dialog.dismiss();
        if (this.isDelete) {
            this.activity.startDelete();
        } else {
            this.activity.startOperationOnAll();
        }
    }
}
