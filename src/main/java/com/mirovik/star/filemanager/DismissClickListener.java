/*
 * Dialog click listener that keeps a reference to the activity but does nothing at all when a
 * button is clicked.
 */
package com.mirovik.star.filemanager;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final FileManagerActivity activity;

    DismissClickListener(FileManagerActivity fma) {
        this.activity = fma;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
