/*
 * Dialog button listener that ignores which button was pressed and calls the activity's
 * performAction on every click.
 */
package com.mirovik.star.filemanager;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
    final FileManagerActivity activity;

    ActionClickListener(FileManagerActivity fma) {
        this.activity = fma;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.performAction();
    }
}
