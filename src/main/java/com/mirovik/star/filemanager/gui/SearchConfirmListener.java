package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SearchConfirmListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  private final boolean selectAll;

  SearchConfirmListener(SearchActivity paramSearchActivity, boolean paramBoolean)
  {
    activity = paramSearchActivity;
    selectAll = paramBoolean;
  }

  /**
   * The dialog closes first. selectAll picks operateOnSelectedFile(); otherwise
   * operateOnSelection() runs.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    if (selectAll)
    	activity.operateOnSelectedFile();
    else
    	activity.operateOnSelection();
  }
}
