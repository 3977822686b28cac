/*
 * Binds a path string to a dialog button: the path is fixed at construction and passed with the
 * activity to FileManagerActivity.openPath on every click, whichever button was pressed.
 */
package com.mirovik.star.filemanager;

import android.content.DialogInterface;

final class PathClickListener implements DialogInterface.OnClickListener {
    final FileManagerActivity activity;
    private final String path;

    PathClickListener(FileManagerActivity fma,
            String path) {
        super();
        this.activity = fma;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileManagerActivity.openPath(this.activity, this.path);
    }
}
