/*
 * Click listener for the crop screen's save control; delegates to CropImageActivity.doSave with
 * the activity it was created for.
 */
package com.mirovik.star.filemanager.gui;

import android.view.View;

final class CropSaveListener implements android.view.View.OnClickListener {

    CropSaveListener(CropImageActivity cropimageactivity) {
        super();
        activity = cropimageactivity;
    }

    public final void onClick(View view) {
        CropImageActivity.doSave(activity);
    }

    final CropImageActivity activity;
}
