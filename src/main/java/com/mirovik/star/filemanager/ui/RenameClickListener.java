/*
 * Handles the confirm button of a rename dialog. It hides the soft keyboard, reads the typed name
 * from the EditText, and passes it to BaseActivity.renameFile only after the empty check and the
 * illegal-character check. A rejected name shows a toast and nothing is renamed.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.Strings;
import com.mirovik.star.filemanager.util.StorageUtils;

final class RenameClickListener implements DialogInterface.OnClickListener {

  private final EditText nameInput;
  final BaseActivity activity;

  RenameClickListener(BaseActivity activity, EditText nameInput) {
    this.activity = activity;
    this.nameInput = nameInput;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // A detached view has no window token, and hiding the keyboard needs one; flag 2 is
    // HIDE_NOT_ALWAYS.
    if (nameInput.getWindowToken() != null) {
      activity.inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 2);
    }
    String newName = nameInput.getText().toString();
    // The empty check runs first, so an empty name shows only that message.
    if (Strings.isEmpty(newName)) {
      Toast.makeText(activity.getBaseContext(), R.string.please_enter_a_new_name, Toast.LENGTH_SHORT).show();
      return;
    } else if (StorageUtils.hasIllegalChars(newName)) {
      Toast.makeText(activity.getBaseContext(), R.string.file_name_with_illegal_characters, Toast.LENGTH_SHORT).show();
      return;
    } else {
      BaseActivity.renameFile(activity, newName);
    }
  }
}
