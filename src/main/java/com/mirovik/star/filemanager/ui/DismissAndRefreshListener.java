/*
 * Closes the dialog, then has the activity reload its file list through refreshFileList. The
 * button index is not checked, so any button it is attached to does both.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class DismissAndRefreshListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  DismissAndRefreshListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.refreshFileList();
  }
}
