/*
 * Handles the confirm button of the archive-name dialog. It closes the dialog and trims the typed
 * name. An empty name leaves compress mode. Otherwise it gives the name the extension that
 * activity.operationType selects and passes it to FilesBrowserActivity.compressTo.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.Strings;

/**
 * Appends the extension matching the chosen archive type and creates the
 * archive.
 */
final class ArchiveNameClickListener implements DialogInterface.OnClickListener {

	final FilesBrowserActivity activity;

	private final EditText nameField;

	ArchiveNameClickListener(FilesBrowserActivity activity, EditText nameField) {
		this.activity = activity;
		this.nameField = nameField;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		d.dismiss();
		// The dialog is dismissed before validation, so it closes even when the name is rejected.
		String name = nameField.getText().toString().trim();
		// An empty trimmed name leaves compress mode and shows a toast; no archive is created.
		if (Strings.isEmpty(name)) {
			activity.clearSelection();
			Toast.makeText(activity.getBaseContext(),
					R.string.file_name_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			// The operationType values map as 1 zip, 2 jar, 3 tar, 4 bz2 and 5 gz; any other value
			// creates nothing. The suffix is added only when missing: "backup" becomes
			// "backup.zip", while "backup.zip" stays as typed. The check is case-sensitive, so
			// "a.ZIP" becomes "a.ZIP.zip".
			if (activity.operationType == 4) {
				if (!name.endsWith(".bz2")) {
					name += ".bz2";
				}
				FilesBrowserActivity.compressTo(activity, name);
			} else if (activity.operationType == 2) {
				if (!name.endsWith(".jar")) {
					name += ".jar";
				}
				FilesBrowserActivity.compressTo(activity, name);
			} else if (activity.operationType == 5) {
				if (!name.endsWith(".gz")) {
					name += ".gz";
				}
				FilesBrowserActivity.compressTo(activity, name);
			} else if (activity.operationType == 3) {
				if (!name.endsWith(".tar")) {
					name += ".tar";
				}
				FilesBrowserActivity.compressTo(activity, name);
			} else if (activity.operationType == 1) {
				if (!name.endsWith(".zip")) {
					name += ".zip";
				}
				FilesBrowserActivity.compressTo(activity, name);
			}
		}
	}
}
