package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

final class RenameClickListener implements DialogInterface.OnClickListener {

	final FilesBrowserActivity activity;

	private final EditText nameField;

	RenameClickListener(FilesBrowserActivity activity, EditText nameField) {
		this.activity = activity;
		this.nameField = nameField;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		// The keyboard is hidden only while the field is still attached to a window.
		if (nameField.getWindowToken() != null) {
			activity.inputMethodManager.hideSoftInputFromWindow(nameField.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		final String newName = nameField.getText().toString();
		// Empty names and names with illegal characters only show a toast. renameSelectedFile runs only
		// for names passing both checks, and this listener never dismisses the dialog itself.
		if (Strings.isEmpty(newName)) {// file name is empty
			Toast.makeText(activity.getBaseContext(),
					R.string.please_enter_a_new_name,
					Toast.LENGTH_SHORT).show();
		} else {
			if (StorageUtils.hasIllegalChars(newName)) {
				Toast.makeText(activity.getBaseContext(),
						R.string.file_name_with_illegal_characters,
						Toast.LENGTH_SHORT).show();
			} else {
				FilesBrowserActivity.renameSelectedFile(activity, newName);
			}
		}
	}
}
