/*
 * Keeps decoded bitmaps in memory, keyed by file path, with a cap of one sixteenth of the app's
 * memory class. BitmapLruCache measures each entry in bytes, so the cap is a byte budget.
 */
package com.mirovik.star.filemanager.task;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {

    private LruCache<String, Bitmap> memoryCache;

    public BitmapCache(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // use 1 sixteenth of the app's memory class for this memory cache.
        final int cacheSize = 1024 * 1024 * manager.getMemoryClass() / 16;
        // With a 64 MB memory class, cacheSize is 1024 * 1024 * 64 / 16 = 4,194,304 bytes, and the
        // least recently used entries are evicted once their byte counts pass that.
        memoryCache = new BitmapLruCache(this, cacheSize);
    }

    public final Bitmap getBitmap(String path) {
        return memoryCache.get(path);
    }

    public final void clear() {
        memoryCache.evictAll();
    }

    public final void putBitmap(String path, Bitmap bitmap) {
        memoryCache.put(path, bitmap);
    }

}
