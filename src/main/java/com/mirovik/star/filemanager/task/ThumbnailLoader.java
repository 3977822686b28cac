/*
 * Shows folder thumbnails in list cells, using the bitmap cache first and a three-thread pool of
 * ThumbnailTask jobs on a miss. viewTags maps each ImageView, by weak key, to the cell id it now
 * shows, so tasks for reused views can tell they are stale. thumbnailCache is static and holds
 * image lists per item id across all loaders.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailLoader {

    public static Map thumbnailCache = Collections.synchronizedMap(new HashMap());

    BitmapCache cache;

    Map viewTags;

    ExecutorService executor;

    Bitmap placeholder;

    int thumbSize;

    int cellOffset;

    public ThumbnailLoader(Context context, int bitmapSize) {
        super();
        this.viewTags = Collections.synchronizedMap(new WeakHashMap());
        this.executor = Executors.newFixedThreadPool(3);
        // Sizes for a 2x2 grid: a bitmapSize of 200 gives a thumbSize of 80 and a cellOffset of 38
        // per quadrant.
        this.thumbSize = (bitmapSize - 40) / 2;
        this.cellOffset = this.thumbSize / 2 - 2;
        this.cache = new BitmapCache(context);

        try {
            this.placeholder = Bitmap
                .createBitmap(this.thumbSize, this.thumbSize, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError oom) {
            // Same size in a 16-bit format when the 32-bit allocation runs out of memory.
            this.placeholder = Bitmap
                .createBitmap(this.thumbSize, this.thumbSize, Bitmap.Config.RGB_565);
        }
    }

    public void clear() {
        if (this.cache != null) {
            this.cache.clear();
        }
        if (this.viewTags != null) {
            this.viewTags.clear();
        }
    }

    public void display(long id, String thumbnailCellId, ImageView imageView, String dirName,
        int count, String thumbnailCellPath, TextView textView) {
        // Tagged before the cache check so that any task still running for this view's previous
        // cell becomes stale.
        this.viewTags.put(imageView, thumbnailCellId);
        Bitmap bitmap = this.cache.getBitmap(thumbnailCellId);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            textView.setText(String.format("%s (%s)", dirName, count));
        }
        else {
            ThumbnailTask task = new ThumbnailTask(this, id, thumbnailCellId, imageView, dirName,
                count, thumbnailCellPath, textView);
            executor.submit(task);
            imageView.setImageBitmap(this.placeholder);
        }
    }

}
