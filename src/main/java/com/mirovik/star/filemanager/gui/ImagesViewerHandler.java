/*
 * Applies the image viewer's background results on the handler's thread, chosen by msg.what: 1
 * sets the delete progress text, 2 finishes a delete, 3 removes one image from the list and 4
 * reloads after an image was saved. Other codes are ignored.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

final class ImagesViewerHandler extends Handler {

    final ImagesViewerActivity activity;

    ImagesViewerHandler(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	String applyText = (String) msg.obj;
            activity.deleteText.setText(applyText);
            break;

        case 2:
            activity.markEdited();
            // arg1 of 0 means success; any other value reports failure.
            int result = msg.arg1;
            if (result == 0) {
                Toast.makeText(activity.getBaseContext(), R.string.delete_successfully, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity.getBaseContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
            // The cache is keyed by list position and a delete shifts positions, so all bitmaps
            // are dropped; the index then steps back one, clamped at 0.
            activity.imageCache.clearAll();
            activity.currentIndex--;
            if (activity.currentIndex < 0) {
                activity.currentIndex = 0;
            }
            activity.showImage(activity.currentIndex, true);
            if (!activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }
            break;

        case 3:
            FileInfo imageInfo = (FileInfo) msg.obj;
            if (imageInfo != null) {
                activity.imageList.remove(imageInfo);
            }
            break;

        case 4:
            if (activity.imageCache != null) {
                activity.imageCache.clearAll();
            }
            activity.currentIndex = 0;
            // Reloads the images beside the saved file and shows the first of them.
            activity.currentPath = activity.savedFile.getAbsolutePath();
            activity.loadSiblingImages(activity.currentPath);
            activity.showImage(activity.currentIndex, false);

            activity.scheduleUpdate();

            activity.markEdited();
            break;

        default:
            break;
        }
    }
}
