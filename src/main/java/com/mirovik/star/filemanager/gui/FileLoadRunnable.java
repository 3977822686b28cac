/*
 * Gathers photo entries for the activity's category on a worker thread and hands them to the UI
 * thread. It first stops a running MediaScanner, then reads the rows from ImageUtil.queryImages
 * and keeps files that exist and are not empty. After that it appends images from categoryPath,
 * skipping entries already in the list. The finished list goes to activity.handler as message 13,
 * where PhotoGridHandler replaces photoList and rebinds the grid.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.ImageFileFilter;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.ImageUtil;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载指定文件夹线程
 * 
 */
final class FileLoadRunnable implements Runnable {
	final PhotoGridShowActivity activity;

	FileLoadRunnable(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	// 是否取消
	private boolean cancelled;

	/**
	 * Builds the photo list for activity.categoryId plus the images in categoryPath, and sends it as
	 * message 13.
	 */
	@Override
	public final void run() {
		Looper.prepare();
		//取消正在扫描的线程
		if (MediaScanner.getInstance(activity.getBaseContext())
				.isRunning()) {
			MediaScanner.getInstance(activity.getBaseContext())
					.cancel();
		}
		//初始化List变量
		List<FileInfo> list = new ArrayList<FileInfo>();

		try {
			if (!cancelled) {
				
				list.clear();
 
				//查询图片
				Cursor cursor = ImageUtil.queryImages(
						activity.getBaseContext(), activity.categoryId);
				// A null cursor means no message 13 is sent at all.
				if (cursor != null) {
					// Column 0 is read as the modified time, column 1 as the path and column 3 as
					// the level.
					while (cursor.moveToNext() && !cancelled) {
						long modified = cursor.getLong(0);
						String filePath = cursor.getString(1);
						File tempFile = new File(filePath);
						if (tempFile.exists() && tempFile.length() > 0) {
							FileInfo fileInfo = new FileInfo(tempFile,
									tempFile.isFile() ? FileUtil.getFileIconResId(tempFile)
											: R.drawable.icon_folder);
							fileInfo.setModified(modified);
							fileInfo.setLevel(cursor.getInt(3));
							// Duplicates are dropped through contains, which relies on FileInfo
							// equality and scans the whole list for every row.
							if (!list.contains(fileInfo)) {
								list.add(fileInfo);
							}
						}
					}
					cursor.close();
					
					if (!Strings.isEmpty(activity.categoryPath)) {
						File collectionFolder = new File(activity.categoryPath);
						if (collectionFolder.exists()) {
							File[] files = collectionFolder
									.listFiles(new ImageFileFilter());
							if (files != null) {
								for (File file : files) {
									// Folder images must also be non-empty, but they get no
									// modified time or level, unlike cursor rows.
									if (file.length() > 0) {
										FileInfo tempInfo = new FileInfo();
										tempInfo.setFile(file);
										if (!list.contains(tempInfo)) {
											list.add(tempInfo);
										}
									}
								}
							}
						}
					}
					// 通知UI更新类别下的照片信息
					HandlerUtil
							.sendMessageWithObj(
									activity.handler,
									13,
									list);
				}
			}
		} catch (Exception e) {
			// Any failure is only logged and no message is sent, so the grid keeps its previous
			// list.
			Log.e("PhotoGridShowActivity", "Exception", e);
		}
	}
}
