/*
 * Runs face detection for the crop screen, then hands the results to CropFaceResultTask through
 * the activity's handler. It captures the image view's matrix, detects on a copy at most 256
 * pixels wide, keeps up to three faces, and leaves faceCount, faces and the inverse scale in its
 * fields for the result task.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class CropFaceDetectTask implements Runnable {

    CropFaceDetectTask(CropImageActivity cropimageactivity) {
        super();
        activity = cropimageactivity;
        scale = 1.0F;
        faces = new android.media.FaceDetector.Face[3];
    }

    public final void run() {
        imageMatrix = activity.imageView.getImageMatrix();
        Bitmap bitmap = null;
        if (activity.bitmap == null) {
            bitmap = null;
        } else {
            // Scale wide images down to 256px before face detection
            if (activity.bitmap.getWidth() > 256)
                scale = 256F / (float) activity.bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, activity.bitmap.getWidth(), 
                    activity.bitmap.getHeight(), matrix, true);
        }
        // Inverts the scale so detected points map back to the full bitmap: a 1024-pixel-wide
        // image is detected at 0.25 and its results are multiplied by 4.
        scale = 1.0F / scale;
        if (bitmap != null && activity.detectFaces)
            faceCount = (new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), faces.length)).findFaces(
                    bitmap, faces);
        if (bitmap != null && bitmap != activity.bitmap)
            bitmap.recycle();
        activity.handler.post(new CropFaceResultTask(this));
    }

    Matrix imageMatrix;
    final CropImageActivity activity;
    int faceCount;
    float scale;
    android.media.FaceDetector.Face faces[];
}
