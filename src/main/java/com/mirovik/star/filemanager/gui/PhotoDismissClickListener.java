/*
 * Dialog button listener for PhotoGridShowActivity whose click dismisses the dialog and takes no
 * other action.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 对话框按钮的单击事件监听类，关闭对话框。
 */
final class PhotoDismissClickListener implements DialogInterface.OnClickListener {
	final PhotoGridShowActivity activity;

	PhotoDismissClickListener(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
