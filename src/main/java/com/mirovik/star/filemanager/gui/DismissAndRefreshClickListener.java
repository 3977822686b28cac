/*
 * Dialog button listener for PhotoGridShowActivity: a click dismisses the dialog and then calls
 * openYouniDownloadPage, and nothing here refreshes a list.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 按钮的单击事件监听类。对话框消失并刷新列表。
 */
final class DismissAndRefreshClickListener implements DialogInterface.OnClickListener {
	final PhotoGridShowActivity activity;

	DismissAndRefreshClickListener(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Closes the dialog, then opens the download page.
		dialog.dismiss();
		activity.openYouniDownloadPage();
	}
}
