/*
 * Dialog button handler for the package install screen; a click only dismisses the dialog and
 * leaves the activity's state as it was.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

  final class CancelDialogListener implements DialogInterface.OnClickListener {

    final InstallPackageActivity activity;

    CancelDialogListener(InstallPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
