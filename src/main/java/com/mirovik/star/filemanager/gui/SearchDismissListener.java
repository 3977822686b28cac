package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Closes the dialog and nothing else; which button was pressed is ignored.
 */
final class SearchDismissListener
  implements DialogInterface.OnClickListener
{
    final SearchActivity activity;

    SearchDismissListener(SearchActivity paramSearchActivity)
    {
        this.activity = paramSearchActivity;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        paramDialogInterface.dismiss();
    }
}
