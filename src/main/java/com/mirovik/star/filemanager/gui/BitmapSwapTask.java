/*
 * Runs on the UI thread to install a new bitmap in the crop activity, then releases the
 * CropBitmapTask thread waiting on the latch.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class BitmapSwapTask implements Runnable {
	final CropBitmapTask owner;
	private final Bitmap bitmap;
	private final CountDownLatch latch;

	BitmapSwapTask(CropBitmapTask cropbitmaptask, Bitmap bitmap1,
			CountDownLatch countdownlatch) {
		owner = cropbitmaptask;
		bitmap = bitmap1;
		latch = countdownlatch;
	}

	public final void run() {
		if (bitmap != owner.activity.bitmap && bitmap != null) {
			owner.activity.imageView.setBitmap(bitmap);
			owner.activity.bitmap.recycle();
			owner.activity.bitmap = bitmap;
		}
		if (owner.activity.imageView.getScale() == 1.0F)
			owner.activity.imageView.center();
		// Reached on every path, so the waiting thread resumes even when nothing was swapped.
		latch.countDown();
	}
}
