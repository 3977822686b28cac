/*
 * Builds the context menu of compression formats for PhotoCategoryActivity's selection. Zip, jar
 * and tar (ids 10 to 12) are always added first. For exactly one selected item, gzip and bzip are
 * added for a non-directory not already in that format, and the entry matching the item's own
 * extension is removed. Cancel (id 15) closes the menu.
 */
package com.mirovik.star.filemanager.gui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

final class PhotoCategoryContextMenu implements View.OnCreateContextMenuListener {

	public final void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		contextmenu.setHeaderTitle(R.string.choose_the_compression_format);
		contextmenu.add(0, 10, 0, R.string.zip_format);
		contextmenu.add(0, 11, 0, R.string.jar_format);
		contextmenu.add(0, 12, 0, R.string.tar_format);
		// Only a single selection changes the menu; with several items all three base formats stay
		// and gzip and bzip are not offered.
		if (!activity.selectedFiles.isEmpty() && activity.selectedFiles.size() == 1) {
			FileInfo fileinfo = (FileInfo) activity.selectedFiles.get(0);
			if (fileinfo != null && fileinfo.getFile() != null) {
				// The name is lower-cased, so "Photo.ZIP" is matched like "photo.zip".
				String s = fileinfo.getFile().getName().toLowerCase();
				if (!fileinfo.getFile().isDirectory()) {
					if (!s.endsWith(".gz"))
						contextmenu.add(0, 14, 0, R.string.gzip_format);
					if (!s.endsWith(".bz2"))
						contextmenu.add(0, 13, 0, R.string.bzip_format);
				}
				// This check sits outside the directory test, so a folder named "pics.zip" also
				// loses the zip entry; a file "a.zip" keeps jar, tar, gzip and bzip.
				if (s.endsWith(".zip"))
					contextmenu.removeItem(10);
				else if (s.endsWith(".jar"))
					contextmenu.removeItem(11);
				else if (s.endsWith(".tar"))
					contextmenu.removeItem(12);
			}
		}
		// Added after any removal, so Cancel is present in every case.
		contextmenu.add(0, 15, 0, R.string.cancel);
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryContextMenu(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
