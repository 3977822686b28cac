/*
 * Closes the dialog on click and does nothing more; the button index is ignored, so it acts the
 * same on any button.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  DismissClickListener(BaseActivity baseActivity) {
    activity = baseActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
