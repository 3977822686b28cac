/*
 * Rebuilds the browser's two entry lists for one target. run clears activity.fileList and
 * activity.tempList. It then puts every listed entry into tempList, but puts into fileList only
 * entries passing the checkedCount type filter (0 all, 1 files, 2 folders). It sorts both lists
 * with activity.fileComparator and posts message 9, so FilesBrowserHandler shows fileList. A null
 * target leaves both lists empty and posts nothing.
 */
package com.mirovik.star.filemanager.gui;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.Strings;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.Collections;

/**
 * Lists the target directory (or single file) into the browser's lists.
 */
final class DirectoryLoader implements Runnable {

	final FilesBrowserActivity activity;

	private final boolean showBack;
	private final File target;

	DirectoryLoader(FilesBrowserActivity activity,
	                boolean showBack,
	                File target) {
		this.activity = activity;
		this.showBack = showBack;
		this.target = target;
	}

	@Override
	public final void run() {
		// inSubfolder is set from showBack before listing, and it decides whether a back entry
		// leads fileList.
		activity.inSubfolder = showBack;
		activity.fileList.clear();
		activity.tempList.clear();

		if (target != null) {
			// selectedFile always gets the folder icon, even when the target is a plain file.
			activity.selectedFile = new FileInfo(target, R.drawable.icon_folder);
			if (target.isDirectory()) {
				FileInfo back = null;
				if (activity.inSubfolder) {
					// The back entry has no file and uses the current path as its title; it goes
					// into fileList only, never tempList.
					back = new FileInfo(null, R.drawable.icon_back_selector);
					back.setTitle(activity.currentPath);
					activity.fileList.add(back);
				}

				// listFiles yields null when the directory cannot be read; then only the back
				// entry, if any, is listed.
				final File[] entries = target.listFiles();
				if (entries != null) {
					for (final File entry : entries) {
						if (entry != null) {
							// Hidden entries are skipped unless AppConstants.isDebug is set.
							if (!entry.isHidden() || AppConstants.isDebug) {
								if (entry.isDirectory()) {
									// One fixed absolute path is never listed. Folders whose
									// trimmed name is empty are skipped as well.
									if (!"/mnt/sdcard/sdcard2".equals(entry.getAbsolutePath())) {

										if (!Strings.isEmpty(entry.getName().trim())) {
											FileInfo info;
											if ("/sdcard".equals(entry.getAbsolutePath())) {
												info = new FileInfo(entry, R.drawable.icon_sdcard);
											} else {
												info = new FileInfo(entry, R.drawable.icon_folder);
											}
											// Order 2 marks a folder and order 1 a file.
											// checkedCount 0 keeps every entry in fileList;
											// otherwise only entries whose order equals it are
											// kept. For example, checkedCount 2 leaves files out
											// of fileList but still in tempList.
											info.setOrder(2);
											activity.tempList.add(info);
											if (activity.checkedCount == 0) {
												activity.fileList.add(info);
											} else if (activity.checkedCount == info.getOrder()) {
												activity.fileList.add(info);
											}
										}
									}
								} else {
									File realFile = entry;
									String path = null;
									// The canonical form resolves links, so a link "/a/l" pointing
									// at "/b/f" is stored as "/b/f" with that file's icon. If
									// resolution throws, or the canonical path equals the absolute
									// path, the original entry object is kept.
									try {
										realFile = entry.getCanonicalFile();
										path = entry.getCanonicalPath();
									} catch (Exception e) {
										path = entry.getAbsolutePath();
									}

									if (path.equals(entry.getAbsolutePath())) {
										realFile = entry;
									}

									final FileInfo info = new FileInfo(realFile,
											FileUtil.getFileIconResId(realFile));
									info.setOrder(1);
									activity.tempList.add(info);
									if (activity.checkedCount == 0) {
										activity.fileList.add(info);
									} else if (activity.checkedCount == info.getOrder()) {
										activity.fileList.add(info);
									}
								}
							}
						}
					}
				}
			} else {
				// A target that is not a directory is listed alone. Here the back entry gets no
				// title, unlike in the directory branch.
				FileInfo info = null;
				if (activity.inSubfolder) {
					info = new FileInfo(null, R.drawable.icon_back_selector);
					activity.fileList.add(info);
				}
				info = new FileInfo(target, FileUtil.getFileIconResId(target));
				info.setOrder(1);
				activity.tempList.add(info);
				if (activity.checkedCount == 0) {
					activity.fileList.add(info);
				} else if (activity.checkedCount == info.getOrder()) {
					activity.fileList.add(info);
				}
			}
			// Both lists are sorted before message 9 is sent, so the handler receives them in
			// order.
			Collections.sort(activity.fileList, activity.fileComparator);
			Collections.sort(activity.tempList, activity.fileComparator);
			HandlerUtil.sendEmptyMessage(activity.handler, 9);
		}
	}
}
