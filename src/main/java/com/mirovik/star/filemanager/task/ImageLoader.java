package com.mirovik.star.filemanager.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes thumbnails on a pool of 3 threads. bitmapsByView holds the latest path requested for each
 * view, so tasks for a reused view drop their result.
 */
public final class ImageLoader {

    Bitmap    badPicture;

    Bitmap    emptyBitmap;
    BitmapCache      cache;
    ExecutorService  executor        = Executors.newFixedThreadPool(3);
    Map <View, String> bitmapsByView = Collections.synchronizedMap(new WeakHashMap <View, String>());

    /*
     * bitmapsByView = path of the bitmap expected in each view.
     * Format: {View, path}
     * Weak keys, so the map does not hold on to views.
     * 
     * thumbSize = side of a square thumbnail; area = screen width * height.
     */
    int                          area, thumbSize;

    /*
     * emptyBitmap = placeholder shown while a thumbnail is loading.
     * badPicture = shown when no thumbnail could be made.
     */

    /**
     * Loads thumbnails in the background.
     */
    public ImageLoader(Context context, int screenWidth, int screenHeight) {
        this.badPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_bad);
        area = (screenWidth * screenHeight);
        // Three columns sharing 40 px of margin, so a width of 720 gives (720 - 40) / 3 = 226.
        thumbSize = (screenWidth - 40) / 3;
        this.cache = new BitmapCache(context);
        emptyBitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
    }

    /**
     * Clears the cached bitmaps and the view bindings.
     */
    public final void clear() {
        if (null != cache) {
            cache.clear();
        }
        bitmapsByView.clear();
    }

    /**
     * Shows the cached bitmap for {@code path} in {@code view}, or a placeholder while the bitmap
     * is loaded in the background.
     */
    public final void loadThumbnail(FileInfo file, final long fileId, final String path, final ImageView view, final int orientation) {
        // Recorded before the cache lookup, so any task still working for this view's previous
        // path now finds itself stale.
        bitmapsByView.put(view, path);
        Bitmap bmp = cache.getBitmap(path);
        if (null != bmp) {
            view.setImageBitmap(bmp);
        } else {
            ImageLoadTask imgLoad = new ImageLoadTask(this, file, fileId, path, view, orientation);
            executor.submit(imgLoad);
            // On the UI thread this runs before any display task posted later, so the placeholder
            // cannot overwrite a loaded thumbnail.
            view.setImageBitmap(emptyBitmap);
        }
    }
}
