/*
 * Dialog click handler whose onClick does nothing. The pick activity it holds is never used inside
 * this class.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PickDialogNoOpListener implements DialogInterface.OnClickListener
{
  final PickFileManagerActivity activity;

  PickDialogNoOpListener(PickFileManagerActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
