/*
 * Handler that updates six category labels of DetailStorageActivity from StorageStats messages, or
 * asks the activity to refresh them. Work arrives as messages, so label updates run on the Looper
 * of the thread that created this handler. Background code can therefore post sizes without
 * touching views itself.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.StorageStats;

final class DetailStorageHandler extends Handler {
	final DetailStorageActivity activity;

	DetailStorageHandler(DetailStorageActivity detailstorageactivity) {
		activity = detailstorageactivity;
	}

	/**
	 * Message 2 expects a StorageStats in obj, message 3 calls refreshCategoryTexts, and any other code is
	 * ignored.
	 */
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;

		case 2: // '\002'
			StorageStats storagestats = (StorageStats) message.obj;
			// A null obj leaves all six labels as they were. Otherwise each label becomes its
			// string resource, a space, then one StorageStats value passed through formatSize.
			if (storagestats != null) {
				// Each label is paired with a StorageStats getter: documents with getTotal, apk
				// with getUsed, archive with getFree, photo with getCached, music with getReserved
				// and video with getBuffered. StorageInfoPopup reads the same getters into its
				// size fields, so keep the two pairings in line.
				activity.documentText
						.setText((new StringBuilder(String
								.valueOf(activity.getString(R.string.docustr))))
								.append(" ")
								.append(DetailStorageActivity.formatSize(activity,
												storagestats.getTotal()))
								.toString());
				activity.apkText.setText((new StringBuilder(String
						.valueOf(activity.getString(R.string.apk))))
						.append(" ")
						.append(DetailStorageActivity.formatSize(activity, storagestats.getUsed()))
						.toString());
				activity.archiveText
						.setText((new StringBuilder(String
								.valueOf(activity.getString(R.string.archive))))
								.append(" ")
								.append(DetailStorageActivity.formatSize(activity,
												storagestats.getFree()))
								.toString());
				activity.photoText
						.setText((new StringBuilder(String
								.valueOf(activity.getString(R.string.photo))))
								.append(" ")
								.append(DetailStorageActivity.formatSize(activity,
												storagestats.getCached()))
								.toString());
				activity.musicText.setText((new StringBuilder(String
						.valueOf(activity.getString(R.string.music)))).append(
						" ")
						.append(DetailStorageActivity.formatSize(activity, storagestats.getReserved()))
						.toString());
				activity.videoText.setText((new StringBuilder(String
						.valueOf(activity.getString(R.string.video)))).append(
						" ")
						.append(DetailStorageActivity.formatSize(activity,
										storagestats.getBuffered()))
						.toString());
			}
			break;

		case 3: // '\003'
			// Static helper on the activity decides what is shown; message.obj is ignored in this
			// case.
			DetailStorageActivity.refreshCategoryTexts(activity);
			break;
		}
	}
}
