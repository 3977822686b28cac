/*
 * Builds one thumbnail on an ImageLoader executor thread, stores it in the shared cache under its
 * path and posts an ImageDisplayTask to the UI thread. Staleness, checked against the owner's
 * view-to-path map, stops the work and the display once the view is rebound.
 */
package com.mirovik.star.filemanager.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.ImageUtil;

import java.io.File;

final class ImageLoadTask implements Runnable {
    private FileInfo         info;
    /**
     * Holds the value ImageLoader passes as fileId, forwarded unchanged to
     * ImageUtil.loadFileThumbnail.
     */
    private long             length;
    private String           path;
    private int              rotation;

    private ImageView        view2;

    final ImageLoader owner;

    public ImageLoadTask(ImageLoader ins, FileInfo info, long length, String path, ImageView v, int orientation) {
        this.owner = ins;
        this.info = info;
        this.length = length;
        this.path = path;
        this.view2 = v;
        this.rotation = orientation;
    }

    final boolean isStale() {
        String updPath = owner.bitmapsByView.get(view2);
        // Stale when the view has no entry or maps to another path. A view bound to "/a.jpg" and
        // then reused for "/b.jpg" makes the "/a.jpg" task stale.
        return (null == updPath) || !(updPath.equals(path));
    }

    @Override
    public final void run() {
        if (!isStale()) {
            Activity act = (Activity) view2.getContext();
            Bitmap bmp = ImageUtil.loadFileThumbnail(act, info, length, path, owner.thumbSize, owner.thumbSize);
            // Matrix.postRotate takes degrees; zero or negative values leave the bitmap unrotated.
            if (null != bmp && !bmp.isRecycled() && rotation > 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            }
            if (bmp == null) {
                java.io.File file = new java.io.File(path);
                // Files under 10240 bytes that gave no thumbnail are decoded whole and scaled to a
                // thumbSize square.
                if (file.exists() && file.length() < 10240) {
                    bmp = BitmapFactory.decodeFile(path);
                    if (bmp != null) {
                        bmp = Bitmap.createScaledBitmap(bmp, owner.thumbSize, owner.thumbSize, true);
                    }
                }
            }
            if (null == bmp) {
                bmp = owner.badPicture;
            }
            // Stored even when stale, so a later request for this path is served from the cache.
            // The badPicture fallback is cached too, so the path is not retried until the cache is
            // cleared or evicts it.
            owner.cache.putBitmap(path, bmp);
            // Checked again because the view can be rebound while decoding runs.
            if (!isStale()) {
                ImageDisplayTask disp = new ImageDisplayTask(this, bmp, view2);
                ((Activity) view2.getContext()).runOnUiThread(disp);
            }
        }
    }
}
