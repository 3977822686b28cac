/*
 * Dialog click handler that ignores which button was pressed and asks the pick activity to refresh
 * its list.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PickRefreshListener
  implements DialogInterface.OnClickListener
{
  final PickFileManagerActivity activity;

  PickRefreshListener(PickFileManagerActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    activity.refreshList();
  }
}
