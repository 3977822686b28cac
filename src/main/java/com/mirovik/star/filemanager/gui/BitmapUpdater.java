/*
 * Holds an activity and a bitmap and, when run, passes both to the static
 * CropImageActivity.updateBitmap, so that update can happen on whichever thread runs it.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

/** Hands a bitmap to CropImageActivity.updateBitmap. */
final class BitmapUpdater implements Runnable
{

    BitmapUpdater(CropImageActivity activity, Bitmap bitmap)
    {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        CropImageActivity.updateBitmap(activity, bitmap);
    }

    final CropImageActivity activity;
    private final Bitmap bitmap;
}
