package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

import com.mirovik.star.filemanager.util.ImageUtil;

 final class RotatedBitmapRunnable implements Runnable {
    final ImagesViewerActivity activity;

    RotatedBitmapRunnable(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // decode the bitmap and then rotate it
        Bitmap b = activity.decodeScaledBitmap(activity.currentPath,
        		activity.screenWidth * activity.screenHeight, true);
        // Rotates by the activity's current rotation. The result is saved only if non-null and not
        // recycled.
        b = ImageUtil.rotateBitmap(b, activity.rotation);
        if (b != null && !b.isRecycled()) {
            activity.saveBitmap(b);
        }
    }
}
