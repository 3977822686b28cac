/*
 * Handler that rewrites the popup's six category labels as a string resource, a space and a
 * formatted size. Code 2 takes the sizes from a StorageStats in obj and leaves the labels
 * unchanged when obj is null. Code 3 uses the sizes cached in the popup's fields and also redraws
 * the storage pie chart. Other codes do nothing.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.StorageStats;

final class StorageStatsHandler extends Handler {
	final StorageInfoPopup popup;

	StorageStatsHandler(StorageInfoPopup popup) {
		this.popup = popup;
	}

	public final void handleMessage(Message msg) {
		StorageStats storagestats;
		switch (msg.what) {
		default:
			break;

        case 2:
            storagestats = (StorageStats) msg.obj;
            if (storagestats != null) {
                // Uses the same getter-to-label pairing as the popup's constructor: documents
                // getTotal, apk getUsed, archive getFree, photo getCached, music getReserved,
                // video getBuffered. Code 2 does not update the popup's size fields, so a later
                // code 3 shows the cached values again.
                popup.documentText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.docustr)))).append(" ").append(popup.formatSize(storagestats.getTotal())).toString());
                popup.apkText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.apk)))).append(" ").append(popup.formatSize(storagestats.getUsed())).toString());
                popup.archiveText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.archive)))).append(" ").append(popup.formatSize(storagestats.getFree())).toString());
                popup.photoText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.photo)))).append(" ").append(popup.formatSize(storagestats.getCached())).toString());
                popup.musicText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.music)))).append(" ").append(popup.formatSize(storagestats.getReserved())).toString());
                popup.videoText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.video)))).append(" ").append(popup.formatSize(storagestats.getBuffered())).toString());

            }
		    break;
        case 3:
            // The fields are filled in the constructor and by each showAtLocation;
            // drawStorageChart recomputes the other slice and its text from them.
            popup.documentText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.docustr)))).append(" ").append(popup.formatSize(popup.documentSize)).toString());
            popup.apkText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.apk)))).append(" ").append(popup.formatSize(popup.apkSize)).toString());
            popup.archiveText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.archive)))).append(" ").append(popup.formatSize(popup.archiveSize)).toString());
            popup.photoText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.photo)))).append(" ").append(popup.formatSize(popup.photoSize)).toString());
            popup.musicText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.music)))).append(" ").append(popup.formatSize(popup.musicSize)).toString());
            popup.videoText.setText((new StringBuilder(String.valueOf(popup.context.getString(R.string.video)))).append(" ").append(popup.formatSize(popup.videoSize)).toString());
            // drawStorageChart allocates a new bitmap on each call and repaints the storage image
            // and percent text.
            popup.drawStorageChart();
            break;
		}
	}
}
