/*
 * Dialog button handler whose click runs no code, for a button that needs no action beyond what
 * the dialog does on its own.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class BlankClickListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  BlankClickListener(BaseActivity activity) {
      this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
