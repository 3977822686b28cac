/*
 * LruCache whose size unit is bytes, so the maximum that BitmapCache passes in is a byte budget.
 */
package com.mirovik.star.filemanager.task;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {

    final BitmapCache ins;

    BitmapLruCache(BitmapCache ins, int maximum) {
        super(maximum);
        this.ins = ins;
    }

    @Override
    protected final int sizeOf(String path, Bitmap bitmap) {
        int byteCount = 0;
        // Null or recycled bitmaps count as zero bytes toward the budget.
        if (null != bitmap && !bitmap.isRecycled()) {
            byteCount = bitmap.getByteCount();
        }
        return byteCount;
    }
}
