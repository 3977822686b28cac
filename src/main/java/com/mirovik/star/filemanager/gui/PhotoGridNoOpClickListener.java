/*
 * Dialog button listener for PhotoGridShowActivity with an empty onClick, so its button runs no
 * code of its own.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 对话框按钮的单击事件监听类，不做任何操作。
 */
final class PhotoGridNoOpClickListener implements DialogInterface.OnClickListener {
	final PhotoGridShowActivity activity;

	PhotoGridNoOpClickListener(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}

}
