package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class FilterChoiceListener implements DialogInterface.OnClickListener {
    final DocumentActivity activity;

    FilterChoiceListener(DocumentActivity documentActivity) {
        activity = documentActivity;
    }

    /**
     * The chosen item's position becomes checkedCount, and DocumentHandler treats 0 as no filter.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.checkedCount = which;
        DocumentActivity.applyFilter(activity);
    }
}
