/*
 * Builds the compression-format context menu for the photo grid, using item ids 10 to 15 with
 * string labels, and adjusts it when exactly one entry is pending.
 */
package com.mirovik.star.filemanager.gui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * 长单击表格压缩文件菜单
 * 
 */
final class PhotoGridContextMenu implements View.OnCreateContextMenuListener {
	final PhotoGridShowActivity activity;

	PhotoGridContextMenu(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.choose_the_compression_format);
		menu.add(0, 10, 0, R.string.zip_format);
		menu.add(0, 11, 0, R.string.jar_format);
		menu.add(0, 12, 0, R.string.tar_format);
		
		if (!activity.pendingList.isEmpty() && activity.pendingList.size() == 1) {
			FileInfo info = (FileInfo) activity.pendingList.get(0);
			if (info != null && info.getFile() != null){
				// The name is lowercased, so a single file named PHOTO.ZIP loses the zip item (10)
				// and, because it is not a folder, gains the gzip (14) and bzip2 (13) items.
				String fileName = info.getFile().getName().toLowerCase();
				
				// 不是目录的话，可另存为gzip或bzip格式
				if (!info.getFile().isDirectory()) {
					if (!fileName.endsWith(".gz")){
						menu.add(0, 14, 0,
								R.string.gzip_format);
					}
					if (!fileName.endsWith(".bz2")){
						menu.add(0, 13, 0,
								R.string.bzip_format);
					}
				}
				
				// 已是该格式的文件，去掉对应的选项
				if (fileName.endsWith(".zip")) {
					menu.removeItem(10);
				} else if (fileName.endsWith(".jar")) {
					menu.removeItem(11);
				} else if (fileName.endsWith(".tar")) {
					menu.removeItem(12);
				}
			}
		}
		
		// Cancel (15) is added last in every case, so it always ends the menu.
		menu.add(0, 15, 0, R.string.cancel);
	}
}
