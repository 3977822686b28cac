/*
 * Dialog button listener for PickFileManagerActivity with an empty onClick, so its button runs no
 * code of its own.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 对话框取消按钮的单击事件监听类，不做任何操作。
 */
final class PickCancelClickListener implements DialogInterface.OnClickListener {
	final PickFileManagerActivity activity;

	PickCancelClickListener(PickFileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
