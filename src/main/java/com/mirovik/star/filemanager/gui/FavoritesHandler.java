/*
 * Applies favorites updates on the thread that owns its looper, keyed by msg.what. Message 1
 * inserts one FileInfo in sorted position if it passes the checkedCount filter. Message 2 rebinds
 * and reshows the list. Message 3 empties the adapter. FavoritesLoader fills fileList and sends 2
 * after reading the last row.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * Updates the favorites list on the UI thread.
 */
final class FavoritesHandler extends Handler {

	final FavoritesActivity activity;

	FavoritesHandler(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// msg.obj must be a FileInfo here, or the cast throws ClassCastException.
				final FileInfo info = (FileInfo) msg.obj;
				if (activity.checkedCount == 0) {
					activity.fileAdapter.insertSorted(info, activity.fileComparator);
				} else if (activity.checkedCount == info.getOrder()) {
					activity.fileAdapter.insertSorted(info, activity.fileComparator);
				}
				break;
			case 2:
				activity.listView.setVisibility(View.GONE);
				// With no filter, the adapter takes fileList. With a filter, it reloads its own
				// current files, so a filtered view is not rebuilt from fileList here.
				if (activity.checkedCount == 0) {
					activity.fileAdapter.updateFiles(activity.fileList);
					activity.listView.setAdapter(activity.fileAdapter);
				} else {
					activity.fileAdapter
							.updateFiles(activity.fileAdapter.getFiles());
					activity.listView.setAdapter(activity.fileAdapter);
				}
				activity.fileAdapter.notifyDataSetChanged();
				activity.listView.setVisibility(View.VISIBLE);

				// An empty adapter shows the found text; any entry hides it.
				if (activity.fileAdapter.getCount() == 0) {
					activity.showFoundText();
				} else {
					activity.hideFoundText();
				}

				// The loading dialog is closed only if it is showing and the activity is not
				// finishing.
				if ((activity.loadingDialog != null)
						&& activity.loadingDialog.isShowing()
						&& !activity.isFinishing()) {
					activity.loadingDialog.dismiss();
				}
				break;
			case 3:
				activity.fileAdapter.clear();
				break;
			default:
				break;
		}
	}
}
