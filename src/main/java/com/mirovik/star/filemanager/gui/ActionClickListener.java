package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 复制或者移动的确定按钮单击事件监听类。
 */
final class ActionClickListener implements DialogInterface.OnClickListener {
	final PhotoGridShowActivity activity;

	// 是否为复制操作的标识
	private final boolean copyFlag;

	ActionClickListener(PhotoGridShowActivity activity, boolean copy) {
		this.activity = activity;
		this.copyFlag = copy;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The dialog closes before the delete starts, so it is gone even if that call
		// throws.
		dialog.dismiss();
		if (copyFlag) {
			activity.deleteCurrent();
		} else {
			activity.deleteSelected();
		}
	}
}
