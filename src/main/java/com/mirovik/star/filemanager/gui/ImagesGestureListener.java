/*
 * Turns gesture detector callbacks into viewer actions: taps toggle the controls or set mode 1, a
 * long press shows the controls, horizontal flings step through images and scrolls pan a zoomed
 * image. Each callback first checks the activity's paused flag.
 */
package com.mirovik.star.filemanager.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture handling for the image viewer.
 */
final class ImagesGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImagesViewerActivity activity;

    ImagesGestureListener(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    ImagesGestureListener(ImagesViewerActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        if (!activity.paused) {
            activity.handleDoubleTap(e);
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Every gesture is a no-op while the viewer is paused.
        if (activity.paused) {
            return false;
        }

        // Any exception in fling handling is swallowed and the fling is reported as not consumed.
        try {
            if (activity.mode == 2) {
                activity.setMode(1);
            }

            float diffY = e1.getY() - e2.getY();
            // More than 250 pixels of vertical travel cancels the fling, so mostly vertical swipes
            // are ignored.
            if (Math.abs(diffY) > 250) {
                return false;
            }
            float diffX = e1.getX() - e2.getX();

            // Needs over 75 pixels of horizontal travel and over 200 pixels per second; moving
            // from x = 400 to x = 300 gives diffX = 100, so the next image is shown.
            if (diffX > 75 && Math.abs(velocityX) > 200) {
                // fling to the left, show next
                activity.moveBy(+1);

            } else if (e2.getX() - e1.getX() > 75 && Math.abs(velocityX) > 200) {
                // fling to the right, show previous
                activity.moveBy(-1);
            }
        } catch (Exception e) {
            // nothing
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (!activity.paused) {
            activity.showControls();
        }
        super.onLongPress(e);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!activity.paused) {
            // Pans only when zoomed in; the distances are negated because the detector reports the
            // previous position minus the current one.
            if (activity.imageView.getScale() > 1F) {
                activity.imageView.pan(-distanceX, -distanceY);
            }
        }
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (!activity.paused) {
            // upperLayout's visibility serves as the current state of the controls.
            if (activity.upperLayout.getVisibility() == View.GONE) {
                activity.showControls();
            } else {
                activity.hideControls();
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (!activity.paused) {
            // Runs on every tap, including the first tap of a double tap, before a single tap is
            // confirmed.
            activity.setMode(1);
        }
        return true;
    }

}
