package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class ArchiveChoiceListener implements DialogInterface.OnClickListener {
    final ArchiveActivity activity;

    ArchiveChoiceListener(ArchiveActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is closed and the chosen index stored before ArchiveActivity.access$1800 runs.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        this.activity.selectedIndex = which;

        ArchiveActivity.access$1800(this.activity);
    }
}
