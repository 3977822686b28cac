/*
 * Dialog button listener for PickFileManagerActivity that calls selectImagePath again on click and
 * does not dismiss the dialog itself.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 对话框按钮的单击事件监听类。
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
	final PickFileManagerActivity activity;

	RetryClickListener(PickFileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.selectImagePath();
	}
}
