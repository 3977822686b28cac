/*
 * Dialog button handler whose click runs no code, built with a PhotoBaseActivity rather than a
 * BaseActivity.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class PhotoBlankClickListener implements DialogInterface.OnClickListener {
    final PhotoBaseActivity activity;

    PhotoBlankClickListener(PhotoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
