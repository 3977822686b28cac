package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class ArchiveChoiceListener implements DialogInterface.OnClickListener {
    final ArchiveActivity activity;

    ArchiveChoiceListener(ArchiveActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is closed and the chosen index stored before applyTypeFilter runs.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        this.activity.checkedCount = which;

        this.activity.applyTypeFilter();
    }
}
