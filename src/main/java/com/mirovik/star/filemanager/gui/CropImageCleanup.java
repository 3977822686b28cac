/*
 * When run, clears the activity's crop image view and then recycles the captured bitmap, which
 * must not be drawn or reused afterwards.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

/** Resets the crop view and recycles the bitmap. */
final class CropImageCleanup implements Runnable
{

    CropImageCleanup(CropImageActivity activity, Bitmap bitmap)
    {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        activity.imageView.clear();
        bitmap.recycle();
    }

    final CropImageActivity activity;
    private final Bitmap bitmap;
}
