/*
 * Dialog listener that, whichever button was pressed, hands its activity to
 * FileManagerActivity.performFileOperation; the dialog itself is not dismissed here.
 */
package com.mirovik.star.filemanager;

import android.content.DialogInterface;

final class FileOpClickListener implements DialogInterface.OnClickListener {
    final FileManagerActivity activity;

    FileOpClickListener(FileManagerActivity fma) {
        this.activity = fma;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileManagerActivity.performFileOperation(this.activity);
    }
}
