/*
 * Dismisses the dialog, then starts work on the activity: startDeleteTask when built with true,
 * startBatchOperation when built with false.
 */
package com.mirovik.star.filemanager.ui;

import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    /**
     * Fixed at construction; it picks which of the two activity operations every click starts.
     */
    private final boolean confirmAction;

    DialogChoiceListener(BaseActivity baseActivity, boolean confirm) {
        activity = baseActivity;
        confirmAction = confirm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if (confirmAction) {
        activity.startDeleteTask();
      } else {
        activity.startBatchOperation();
      }
    }
}
