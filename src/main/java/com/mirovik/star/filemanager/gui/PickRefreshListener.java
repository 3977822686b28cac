package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PickRefreshListener
  implements DialogInterface.OnClickListener
{
  final PickFileManagerActivity activity;

  PickRefreshListener(PickFileManagerActivity paramPickFileManagerActivity)
  {
    activity = paramPickFileManagerActivity;
  }

  /**
   * Any button reloads the list; which button was pressed is ignored.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    activity.refreshList();
  }
}
