package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PickSelectListener
  implements DialogInterface.OnClickListener
{
  final PickFileManagerActivity activity;

  PickSelectListener(PickFileManagerActivity paramPickFileManagerActivity)
  {
    activity = paramPickFileManagerActivity;
  }

  /**
   * The clicked index is stored before applySelection() runs, so that call sees the new choice.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    activity.choiceIndex = paramInt;
    activity.applySelection();
  }
}
