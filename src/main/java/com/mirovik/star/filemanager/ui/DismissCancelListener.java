/*
 * Dialog button handler that only closes the dialog, whichever button was pressed; it starts no
 * work on the activity.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  DismissCancelListener(BaseActivity baseActivity) {
    activity = baseActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
