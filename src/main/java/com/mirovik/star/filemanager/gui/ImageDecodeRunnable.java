/*
 * Reads the selected file's pixel size and then its total byte size on a worker thread. It decodes
 * the bounds, decodes again with a power-of-two sample size, and sends the width and height as
 * message 12. It then recycles the bitmap and walks the file or folder, sending running totals as
 * message 6.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;

/**
 * 图片解析线程
 * 
 */
final class ImageDecodeRunnable implements Runnable {
	final PhotoGridShowActivity activity;

	public ImageDecodeRunnable(PhotoGridShowActivity activity) {
		this.activity = activity;
		this.totalBytes = 0;
	}

	private long totalBytes;

	/**
	 * Recurses through folders and adds each file's length to totalBytes, sending the new running
	 * total after every file; a plain file argument is added once. totalBytes is set to 0 only in
	 * the constructor.
	 */
	private void sumFileSizes(File file) {
		if (file != null && !cancelled) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File tempFile : files) {
						if (cancelled)
							break;
						if (tempFile.isDirectory()) {
							sumFileSizes(tempFile);
						} else {
							// 格式化显示文件的大小
							totalBytes += tempFile.length();
							// 文件的大小
							HandlerUtil.sendMessageWithObj(activity.handler,
									6, totalBytes);
							try {
								// Pauses 5 ms after each file inside a folder, which spaces out
								// the message-6 updates.
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// 格式化显示文件的大小
				totalBytes += file.length();

				// 文件的大小
				HandlerUtil.sendMessageWithObj(activity.handler,
						6, totalBytes);
			}
		}
	}

	// 是否取消标识位
	private boolean cancelled;

	// 位图长度和宽度
	private int width;
	private int height;

	private Bitmap bitmap;

	/**
	 * 取消
	 */
	public final void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		if (activity.selectedFile.getFile() != null) {
			String filePath = activity.selectedFile.getFile().getAbsolutePath();

			int reqWidth = activity.screenWidth3;
			int reqHeight = activity.screenWidth3;

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// The bounds pass gives the file's own dimensions, which are reported below.
			width = options.outWidth;
			height = options.outHeight;

			// Calculate inSampleSize
			int inSampleSize = 1;
			if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
				// 按最长边与限定尺寸之比，取最接近的2的幂作为采样率
				inSampleSize = (int) Math.pow(
						2,
						(int) Math.round(
								Math.log(reqWidth
										/ (double) Math.max(options.outWidth,
												options.outHeight))
										/ Math.log(0.5)));
			}
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(filePath, options);

			// Message 12 goes out only when the full decode succeeds, and the bitmap is recycled
			// right after.
			if (bitmap != null && !bitmap.isRecycled()) {
				// 尺寸 图片的宽度和高度
				HandlerUtil.sendMessageWithArgs(activity.handler,
						12, width, height);

				bitmap.recycle();
				bitmap = null;
			}

			sumFileSizes(activity.selectedFile.getFile());
		}
	}
}
