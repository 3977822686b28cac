/*
 * Adds the adapter's selected photos to the favorites database on a worker thread and reports the
 * outcome to activity.handler. All database work runs while AppConstants.lock is held, and the
 * finally block releases it. Afterwards it sends message 11 to close the progress dialog, then
 * message 10 with a result code, then message 13.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.util.List;

/**
 * 将文件加入收藏的线程
 * 
 */
final class FileScanRunnable implements Runnable {
	final PhotoGridShowActivity activity;

	FileScanRunnable(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	//是否取消
	private boolean cancelled;

	/**
	 * 取消
	 */
	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Despite the class name, this adds the adapter's selected files to the collection database,
	 * then reports through messages 11, 10 and 13.
	 */
	@Override
	public final void run() {

		List<FileInfo> distinctedFiles = activity.photoAdapter.getSelectedItems();
		int exists = 0;
		int inserted = 0;
		try {
			AppConstants.lock.lock();
			activity.favoritesDb.open();

			// cancel() only stops this loop between files; the total count and the messages below
			// still run.
			for (FileInfo info : distinctedFiles) {
				if (cancelled) {
					break;
				}
				if (info == null) {
					continue;
				}
				// 查询数据库中是否存在当前记录
				Cursor cursor = activity.favoritesDb.findFavoritesByPath(info
						.getFile().getAbsolutePath());
				// A path with no row is inserted and counted only if insertFavorite returns an id
				// above 0; a null cursor counts as neither inserted nor existing.
				if (cursor != null) {
					if (cursor.getCount() == 0) {
						long id = activity.favoritesDb
								.insertFavorite(info.getFile().getAbsolutePath());
						if (id > 0) {
							inserted++;
						}
					} else {
						// 当前文件以前已经添加过收藏
						exists++;
					}
					cursor.close();
				}

			}
			
			//记录收藏总数
			Cursor c = activity.favoritesDb.queryFavorites();
			// The total is read again after the loop, so it includes earlier favorites; it is
			// stored and passed to setSpacing of the application adapter.
			if (c != null){
				int photosCount = c.getCount();
				
				activity.favoritesDb.setFavoritesCount(photosCount);
				
				if (FileManagerApplication.getAdapter() != null) {
					FileManagerApplication.getAdapter().setSpacing(
							photosCount);
				}
				c.close();
			}
			
			activity.favoritesDb.close();
		} finally {
			AppConstants.lock.unlock();
		}

		HandlerUtil.sendEmptyMessage(activity.handler, 11);

		// Example: with 3 selected, 2 already saved and 1 new, arg is 1; with 0 new and 2 saved,
		// arg is 3; when nothing is inserted or found, no message 10 is sent.
		if (inserted > 0) {
			HandlerUtil.sendMessageWithArg(activity.handler, 10, 1);
		} else {
			if (inserted == 0 && exists == 1) {
				// 收藏文件已经存在
				HandlerUtil.sendMessageWithArg(activity.handler, 10, 2);
			} else if (inserted == 0 && exists > 1) {
				// 收藏文件存在的不止一个
				HandlerUtil.sendMessageWithArg(activity.handler, 10, 3);
			}
		}
		
		//刷新List记录数据
		HandlerUtil.sendEmptyMessage(activity.handler, 13);

	}
}
