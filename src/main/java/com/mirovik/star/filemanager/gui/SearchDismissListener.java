/*
 * Dialog click handler that only dismisses its own dialog, whichever button was pressed. The
 * search activity it stores is unused.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SearchDismissListener
  implements DialogInterface.OnClickListener
{
    final SearchActivity activity;

    SearchDismissListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
