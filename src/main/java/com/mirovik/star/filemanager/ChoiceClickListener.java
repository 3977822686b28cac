/*
 * Handles a choice-list click by dismissing the dialog, storing the clicked index in the
 * activity's selectedChoice, then calling applySelectedChoice, which therefore already sees the
 * new index.
 */
package com.mirovik.star.filemanager;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final FileManagerActivity activity;

    ChoiceClickListener(FileManagerActivity fma) {
        this.activity = fma;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.selectedChoice = which;
        FileManagerActivity.applySelectedChoice(this.activity);
    }
}
