/*
 * Dialog click handler that closes the dialog and stores the clicked index as choiceIndex. Only
 * then does it call applySelection, so that call reads the new index.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class PickSelectListener
  implements DialogInterface.OnClickListener
{
  final PickFileManagerActivity activity;

  PickSelectListener(PickFileManagerActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.choiceIndex = which;
    activity.applySelection();
  }
}
