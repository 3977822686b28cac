/*
 * Applies results from PhotoLoadTask to PhotoActivity's list on the thread of the handler's
 * Looper. checkedCount acts as a filter: 0 shows all files, and any other value keeps only files
 * whose order equals it. Unlike the music list, no scroll position is restored.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.mirovik.star.filemanager.adapter.FileInfo;

final class PhotoHandler extends Handler {

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2:
			// With no filter, the full fileList is shown; otherwise the adapter keeps its own
			// filtered files.
			if (activity.checkedCount == 0) {
				activity.fileAdapter.setFiles(activity.fileList);
				activity.listView.setAdapter(activity.fileAdapter);
			}
			else {
				activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
				activity.listView.setAdapter(activity.fileAdapter);
			}
			if (activity.fileAdapter.getCount() == 0)
				activity.showFoundText();
			else
				activity.hideFoundText();
			// Closes the loading dialog only when it is showing and the activity is not finishing.
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
				activity.loadingDialog.dismiss();
			break;
		case 1:
			FileInfo fileinfo = (FileInfo) message.obj;
			if (activity.checkedCount == 0) {
				activity.fileAdapter.insertSorted(fileinfo, activity.fileComparator);
			}
			else if (activity.checkedCount == fileinfo.getOrder()) {
				activity.fileAdapter.insertSorted(fileinfo, activity.fileComparator);
			}
			break;
		// Redraws the list without changing its data.
		case 3:
			activity.fileAdapter.notifyDataSetChanged();
			break;
		}
	}

	final PhotoActivity activity;

	PhotoHandler(PhotoActivity photoactivity) {
		this.activity = photoactivity;
	}
}
