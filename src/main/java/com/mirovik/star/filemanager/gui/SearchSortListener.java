package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SearchSortListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;

  SearchSortListener(SearchActivity paramSearchActivity)
  {
    activity = paramSearchActivity;
  }

  /**
   * The clicked index becomes filterType before updateFilterHint() runs, so it sees the new value.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    activity.filterType = paramInt;
    SearchActivity.updateFilterHint(activity);
  }
}
