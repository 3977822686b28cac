/*
 * Advances a slideshow by one image each run and reposts itself on the activity's handler every
 * 2000 ms until the activity's mode is 1. Display alternates through slideViews as a ring, while
 * slideTargetIndex walks imageList and wraps to 0. Each bitmap comes from imageCache by list
 * index, is decoded and cached if missing, or is replaced by a placeholder if decoding fails.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.viewer.ImageViewTouchBase;
import com.mirovik.star.filemanager.viewer.RotatedBitmap;

final class SlideshowRunnable implements Runnable {
    final ImagesViewerActivity activity;

    SlideshowRunnable(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Returning without reposting ends the chain, so a mode of 1 stops the slideshow.
        if (activity.mode == 1) {
            return;
        }

        ImageViewTouchBase oldView = activity.slideViews[activity.slideIndex];

        activity.slideIndex++;
        if (activity.slideIndex == activity.slideViews.length) {
            activity.slideIndex = 0;
        }
        final ImageViewTouchBase newView = activity.slideViews[activity.slideIndex];

        activity.slideTargetIndex++;
        int count = activity.imageList.size();
        // Wraps at the end: with 3 images, index 2 advances to 3 and becomes 0.
        if (activity.slideTargetIndex >= count) {
            activity.slideTargetIndex = 0;
        }

        Bitmap b = activity.imageCache.getBitmap(activity.slideTargetIndex);
        FileInfo fileInfo = activity.imageList.get(activity.slideTargetIndex);
        if (b != null && !b.isRecycled()) {
            // ok, reuse
            activity.rotation = fileInfo.getLevel();
            newView.setRotatedBitmap(new RotatedBitmap(b, activity.rotation), true);
        } else {
            // Decoded against a pixel budget of screenWidth * screenHeight.
            b = activity.decodeScaledBitmap(fileInfo.getFile().getAbsolutePath(),
                    activity.screenWidth * activity.screenHeight, false);
            if (b != null && !b.isRecycled()) {
                activity.rotation = fileInfo.getLevel();
                newView.setRotatedBitmap(new RotatedBitmap(b, activity.rotation), true);
                activity.imageCache.putBitmap(activity.slideTargetIndex, b);
            } else {
                Toast.makeText(activity.getBaseContext(), R.string.this_picture_id_damaged, Toast.LENGTH_SHORT)
                        .show();
                b = BitmapFactory.decodeResource(activity.getBaseContext().getResources(), R.drawable.pic_bad_black);
                if (b != null && !b.isRecycled()) {
                    activity.imageCache.putBitmap(activity.slideTargetIndex, b);
                    // The placeholder is shown unrotated.
                    newView.setRotatedBitmap(new RotatedBitmap(b, 0), true);
                }
            }
        }

        Animation in = activity.inAnimations[1];
        Animation out = activity.outAnimations[0];
        newView.setVisibility(View.VISIBLE);
        newView.startAnimation(in);
        oldView.setVisibility(View.GONE);
        oldView.startAnimation(out);
        // The outgoing view is hidden and animated out before clear() is called on it.
        oldView.clear();

        activity.handler.postDelayed(this, 2000L);
    }
}
