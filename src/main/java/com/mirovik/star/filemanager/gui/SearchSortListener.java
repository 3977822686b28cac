package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SearchSortListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;

  SearchSortListener(SearchActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The clicked index becomes filterType before updateFilterHint() runs, so it sees the new value.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.filterType = which;
    SearchActivity.updateFilterHint(activity);
  }
}
