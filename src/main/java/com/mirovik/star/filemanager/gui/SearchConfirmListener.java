/*
 * Search-screen dialog click handler that closes the dialog, then calls operateOnSelectedFile when
 * built with selectAll true and operateOnSelection otherwise. The button index is ignored.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SearchConfirmListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  private final boolean selectAll;

  SearchConfirmListener(SearchActivity activity, boolean selectAll)
  {
    this.activity = activity;
    this.selectAll = selectAll;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if (selectAll)
    	activity.operateOnSelectedFile();
    else
    	activity.operateOnSelection();
  }
}
