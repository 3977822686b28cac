/*
 * Dialog button handler whose click runs no code; it is built with the activity but does not touch
 * it.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class PassiveClickListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  PassiveClickListener(BaseActivity baseActivity) {
    this.activity = baseActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
