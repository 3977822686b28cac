package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.StorageStats;

/**
 * Updates DetailStorageActivity labels on the looper of the thread that created this handler.
 */
final class DetailStorageHandler extends Handler {
	final DetailStorageActivity activity;

	DetailStorageHandler(DetailStorageActivity detailstorageactivity) {
		activity = detailstorageactivity;
	}

	/**
	 * Message 2 expects a StorageStats in obj, message 3 calls access$700, and any other code is
	 * ignored.
	 */
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;

		case 2: // '\002'
			StorageStats storagestats = (StorageStats) message.obj;
			// A null obj leaves all six labels as they were. Otherwise each label becomes its
			// string resource, a space, then one StorageStats value passed through access$100.
			if (storagestats != null) {
				activity.documentText
						.setText((new StringBuilder(String
								.valueOf(activity.getString(R.string.docustr))))
								.append(" ")
								.append(com.mirovik.star.filemanager.gui.DetailStorageActivity
										.access$100(activity,
												storagestats.getTotal()))
								.toString());
				activity.apkText.setText((new StringBuilder(String
						.valueOf(activity.getString(R.string.apk))))
						.append(" ")
						.append(com.mirovik.star.filemanager.gui.DetailStorageActivity
								.access$100(activity, storagestats.getUsed()))
						.toString());
				activity.archiveText
						.setText((new StringBuilder(String
								.valueOf(activity.getString(R.string.archive))))
								.append(" ")
								.append(com.mirovik.star.filemanager.gui.DetailStorageActivity
										.access$100(activity,
												storagestats.getFree()))
								.toString());
				activity.photoText
						.setText((new StringBuilder(String
								.valueOf(activity.getString(R.string.photo))))
								.append(" ")
								.append(com.mirovik.star.filemanager.gui.DetailStorageActivity
										.access$100(activity,
												storagestats.getCached()))
								.toString());
				activity.musicText.setText((new StringBuilder(String
						.valueOf(activity.getString(R.string.music)))).append(
						" ")
						.append(com.mirovik.star.filemanager.gui.DetailStorageActivity
								.access$100(activity, storagestats.getReserved()))
						.toString());
				activity.videoText.setText((new StringBuilder(String
						.valueOf(activity.getString(R.string.video)))).append(
						" ")
						.append(com.mirovik.star.filemanager.gui.DetailStorageActivity
								.access$100(activity,
										storagestats.getBuffered()))
						.toString());
			}
			break;

		case 3: // '\003'
			DetailStorageActivity.access$700(activity);
			break;
		}
	}
}
