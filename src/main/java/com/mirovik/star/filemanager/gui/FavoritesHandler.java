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
		// Message codes: 1 adds one entry, 2 rebinds the list and closes the progress dialog, 3
		// resets the adapter; any other code is ignored.
		switch (msg.what) {
			case 1:
				final FileInfo info = (FileInfo) msg.obj;
				// Filter 0 shows every entry; any other value must equal the entry's order, which
				// is 1 for files and 2 for directories.
				if (activity.filterType == 0) {
					activity.favoritesAdapter.addItem(info, activity.comparator);
				} else if (activity.filterType == info.getOrder()) {
					activity.favoritesAdapter.addItem(info, activity.comparator);
				}
				break;
			case 2:
				// The list stays hidden while its adapter is swapped, and is shown again after
				// notifyDataSetChanged.
				activity.listView.setVisibility(View.GONE);
				if (activity.filterType == 0) {
					activity.favoritesAdapter.setItems(activity.favorites);
					activity.listView.setAdapter(activity.favoritesAdapter);
				} else {
					activity.favoritesAdapter
							.setItems(activity.favoritesAdapter.getAll());
					activity.listView.setAdapter(activity.favoritesAdapter);
				}
				activity.favoritesAdapter.notifyDataSetChanged();
				activity.listView.setVisibility(View.VISIBLE);

				if (activity.favoritesAdapter.getCount() == 0) {
					activity.showEmptyView();
				} else {
					activity.hideEmptyView();
				}

				// The dialog is dismissed only while it is showing and the activity is not
				// finishing.
				if ((activity.progressDialog != null)
						&& activity.progressDialog.isShowing()
						&& !activity.isFinishing()) {
					activity.progressDialog.dismiss();
				}
				break;
			case 3:
				activity.favoritesAdapter.reset();
				break;
			default:
				break;
		}
	}
}
