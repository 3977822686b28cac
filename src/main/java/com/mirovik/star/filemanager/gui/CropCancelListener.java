/*
 * Click listener for the crop screen's cancel control: sets result code 0
 * (Activity.RESULT_CANCELED) and finishes the activity without saving.
 */
package com.mirovik.star.filemanager.gui;

import android.view.View;

final class CropCancelListener implements android.view.View.OnClickListener {

    CropCancelListener(CropImageActivity cropimageactivity) {
        super();
        activity = cropimageactivity;
    }

    public final void onClick(View view) {
        activity.setResult(0);
        activity.finish();
    }

    final CropImageActivity activity;
}
