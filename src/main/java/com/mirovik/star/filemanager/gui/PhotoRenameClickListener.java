/*
 * Checks the name typed into the rename dialog and asks the activity to rename the selected file
 * only when the name passes.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

/**
 * 重命名对话框中，确定按钮的单击事件监听类。
 */
final class PhotoRenameClickListener implements DialogInterface.OnClickListener {
	final PhotoGridShowActivity activity;

	private final EditText nameField;

	PhotoRenameClickListener(PhotoGridShowActivity activity,
			final EditText nameField) {
		this.activity = activity;
		this.nameField = nameField;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// 获取编辑字段上的名称
		final String newName = nameField.getText().toString();
		// Checks run in order: an empty name shows one toast, a name with characters that
		// StorageUtils rejects shows another, and in both cases the file is left untouched.
		if (Strings.isEmpty(newName)) {
			Toast.makeText(activity.getBaseContext(),
					R.string.please_enter_a_new_name, Toast.LENGTH_SHORT)
					.show();
		} else if (StorageUtils.hasIllegalChars(newName)) {
			Toast.makeText(activity.getBaseContext(),
					R.string.file_name_with_illegal_characters,
					Toast.LENGTH_SHORT).show();
		} else {
			activity.renameSelectedFile(newName);
		}
	}
}
