/*
 * Dialog click handler for the search screen whose onClick does nothing. The stored activity is
 * never used inside this class.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SearchDialogNoOpListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;

  SearchDialogNoOpListener(SearchActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
