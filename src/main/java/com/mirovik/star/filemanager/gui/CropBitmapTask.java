/*
 * Runs off the UI thread: posts a BitmapSwapTask with the activity's current bitmap to the
 * activity handler, blocks until that task counts down, then runs completionRunnable.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class CropBitmapTask implements Runnable {
	final CropImageActivity activity;

	CropBitmapTask(CropImageActivity cropimageactivity) {
		activity = cropimageactivity;
	}

	public final void run() {
		CountDownLatch countdownlatch = new CountDownLatch(1);
		Bitmap bitmap = activity.bitmap;
		// Wait until the UI thread has swapped the bitmap before continuing
		activity.handler.post(new BitmapSwapTask(this, bitmap, countdownlatch));
		try {
			countdownlatch.await();
		} catch (InterruptedException interruptedexception) {
			// Interruption is rethrown unchecked, so completionRunnable is skipped.
			throw new RuntimeException(interruptedexception);
		}
		activity.completionRunnable.run();
	}
}
