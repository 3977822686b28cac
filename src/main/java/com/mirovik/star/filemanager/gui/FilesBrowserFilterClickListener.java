/*
 * Sets activity.checkedCount to the tapped item index and reapplies the browser's type filter.
 * DirectoryLoader reads that value as 0 all, 1 files, 2 folders.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FilesBrowserFilterClickListener implements DialogInterface.OnClickListener {

	final FilesBrowserActivity activity;

	FilesBrowserFilterClickListener(FilesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
		activity.checkedCount = which;
		FilesBrowserActivity.applyTypeFilter(activity);
	}
}
