package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

import com.mirovik.star.filemanager.util.HandlerUtil;

/**
 * On confirm, closes the dialog and sends message 1 carrying the selected file to the activity's
 * handler, so the work runs later in that handler's message loop rather than inside the click.
 */
final class InstallConfirmListener implements DialogInterface.OnClickListener {

    final InstallPackageActivity activity;

    InstallConfirmListener(InstallPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HandlerUtil.sendMessageWithObj(activity.messageHandler, 1, activity.selectedFile.getFile());
    }
}
