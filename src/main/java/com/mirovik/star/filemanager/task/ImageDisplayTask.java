/*
 * Applies a loaded thumbnail to its ImageView on the UI thread unless the view has been bound to
 * another path in the meantime. A null or recycled bitmap shows the owner's empty placeholder
 * instead.
 */
package com.mirovik.star.filemanager.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageDisplayTask implements Runnable {

    final ImageLoadTask task;
    Bitmap    bitmap;
    ImageView       view;

    public ImageDisplayTask(ImageLoadTask t, Bitmap b, ImageView v) {
        task = t;
        this.bitmap = b;
        this.view = v;
    }

    /*
     * View can only do changes in UI thread.
     */
    @Override
    public final void run() {
        if (!task.isStale()) {
            if ((null != bitmap) && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageBitmap(task.owner.emptyBitmap);
            }
        }
    }
}
