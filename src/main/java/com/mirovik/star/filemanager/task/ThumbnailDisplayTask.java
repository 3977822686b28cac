/*
 * UI-thread half of a thumbnail load: unless its view now shows another cell, it sets the label to
 * the name and count and shows the built bitmap.
 */
package com.mirovik.star.filemanager.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ThumbnailDisplayTask implements Runnable {

    final ThumbnailTask task;

    ImageView imageView;

    Bitmap bitmap;

    public ThumbnailDisplayTask(ThumbnailTask task, Bitmap bitmap, ImageView imageView) {
        this.task = task;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        if (this.task.isStale()) {
            return;
        }
        this.task.labelView
            .setText(String.format("%s (%s)", this.task.label, this.task.count));
        // A null or recycled bitmap falls back to the loader's blank placeholder.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.imageView.setImageBitmap(this.bitmap);
        }
        else {
            this.imageView.setImageBitmap(this.task.loader.placeholder);
        }

    }

}
