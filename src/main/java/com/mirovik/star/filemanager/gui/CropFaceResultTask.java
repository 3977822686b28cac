/*
 * Builds crop highlight boxes from the face detection results and installs them on the image view.
 * Each detected face yields a square centred on the face midpoint, extending twice the eye
 * distance from centre to edge, shrunk symmetrically to fit inside the bitmap; with no faces a
 * single centred box is used. When exactly one box results it is selected and made active, and
 * several faces also show a short hint toast.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.widget.Toast;

final class CropFaceResultTask implements Runnable {

    CropFaceResultTask(CropFaceDetectTask cropfacedetecttask) {
        super();
        task = cropfacedetecttask;
    }

    public final void run() {
        task.activity.multipleFaces = task.faceCount > 1;
        if (task.faceCount > 0) {
            int i = 0;
            while (i < task.faceCount) {
                FaceDetector.Face face = task.faces[i];
                PointF pointf = new PointF();
                // Distances and points are multiplied by the detect task's inverse scale so they
                // refer to the full-size bitmap rather than the scaled copy.
                int j = (int) (face.eyesDistance() * task.scale) * 2;
                face.getMidPoint(pointf);
                pointf.x = pointf.x * task.scale;
                pointf.y = pointf.y * task.scale;
                int k = (int) pointf.x;
                int l = (int) pointf.y;
                CropHighlighter crophighlighter = new CropHighlighter(task.activity.imageView);
                int i1 = task.activity.bitmap.getWidth();
                int j1 = task.activity.bitmap.getHeight();
                Rect rect = new Rect(0, 0, i1, j1);
                RectF rectf = new RectF(k, l, k, l);
                rectf.inset(-j, -j);
                // Each clamp insets both sides equally, so the box stays centred on the face:
                // midpoint x 30 with half-size 50 gives left -20 and right 80, and insetting by 20
                // yields 0 to 60.
                if (rectf.left < 0.0F)
                    rectf.inset(-rectf.left, -rectf.left);
                if (rectf.top < 0.0F)
                    rectf.inset(-rectf.top, -rectf.top);
                if (rectf.right > (float) rect.right)
                    rectf.inset(rectf.right - (float) rect.right, rectf.right
                            - (float) rect.right);
                if (rectf.bottom > (float) rect.bottom)
                    rectf.inset(rectf.bottom - (float) rect.bottom,
                            rectf.bottom - (float) rect.bottom);
                // The last argument fixes the box's aspect ratio only when both aspect values are
                // non-zero.
                crophighlighter.setup(task.imageMatrix, rect, rectf,
                        task.activity.circleCrop, task.activity.aspectX != 0
                                && task.activity.aspectY != 0);
                task.activity.imageView.addHighlight(crophighlighter);
                i++;
            }
        } else {
            // No faces found: centre a box of 4/5 of the shorter side, keeping the aspect ratio
            CropHighlighter crophighlighter1 = new CropHighlighter(task.activity.imageView);
            int k1 = task.activity.bitmap.getWidth();
            int l1 = task.activity.bitmap.getHeight();
            Rect rect1 = new Rect(0, 0, k1, l1);
            int i2 = Math.min(k1, l1);
            // Example: a 1000x600 bitmap with aspect 16:9 gives width 480, height 9*480/16 = 270,
            // and a box from (260,165) to (740,435).
            int j2 = 4 * i2 / 5;
            int k2;
            int l2;
            if (task.activity.aspectX == 0 || task.activity.aspectY == 0) {
                k2 = j2;
                l2 = j2;
            } else if (task.activity.aspectX > task.activity.aspectY) {
                l2 = task.activity.aspectY * j2 / task.activity.aspectX;
                k2 = j2;
            } else {
                k2 = task.activity.aspectX * j2 / task.activity.aspectY;
                l2 = j2;
            }
            int i3 = (k1 - k2) / 2;
            int j3 = (l1 - l2) / 2;
            RectF rectf1 = new RectF(i3, j3, i3 + k2, j3 + l2);
            crophighlighter1.setup(task.imageMatrix, rect1, rectf1, task.activity.circleCrop,
                    task.activity.aspectX != 0 && task.activity.aspectY != 0);
            task.activity.imageView.addHighlight(crophighlighter1);
        }
        task.activity.imageView.invalidate();
        // Only a single highlight is auto-selected; with several, this code leaves the selection
        // unset.
        if (task.activity.imageView.highlights.size() == 1) {
            task.activity.selectedHighlight = (CropHighlighter) task.activity.imageView.highlights.get(0);
            task.activity.selectedHighlight.active = true;
        }
        if (task.faceCount > 1)
            Toast.makeText(task.activity, "crop help", Toast.LENGTH_SHORT).show();
    }

    final CropFaceDetectTask task;
}
