/*
 * Applies results to PhotoCategoryActivity's views. Message 1 updates the size text. Message 3
 * ends a category load and shows either the grid or the empty text. Message 4 only closes the
 * loading dialog. Message 2 reports a delete, showing a toast and removing the selected item from
 * both lists.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

final class PhotoCategoryHandler extends Handler {

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// The message object must be a Long holding the size to format.
			long l = ((Long) message.obj).longValue();
			activity.sizeText.setText(PhotoCategoryActivity.formatSize(activity, l));
			break;
		case 3:
			// When gridAdapter is null, neither the grid nor the found text changes, but the
			// dialog is still closed and the toast still shown.
			if (activity.gridAdapter != null)
				if (activity.categoryList.isEmpty())
					activity.findViewById(R.id.foundText).setVisibility(TextView.VISIBLE);
				else {
					activity.findViewById(R.id.foundText).setVisibility(TextView.GONE);
					activity.gridAdapter.setItems(activity.categoryList);
					activity.gridView.setAdapter(activity.gridAdapter);
				}
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
				activity.loadingDialog.dismiss();
			// The settings toast is shown each time a load finishes.
			PhotoCategoryActivity.showSettingsToast(activity);
			break;
		case 4:
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
				activity.loadingDialog.dismiss();
			break;
		case 2:
			if (!activity.isFinishing())
				activity.deleteDialog.dismiss();
			// arg1 holds a count of deleted items; any positive value, even 1 of 3, shows the
			// success toast.
			if (message.arg1 > 0)
				Toast.makeText(activity.getBaseContext(), R.string.delete_successfully, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity.getBaseContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
			// The selected item is removed from the category list and the adapter only while the
			// adapter still holds it.
			if (activity.gridAdapter.getItems().contains(activity.selectedItem)) {
				activity.categoryList.remove(activity.selectedItem);
				activity.gridAdapter.removeItem(activity.selectedItem);
			}
			break;
		}
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryHandler(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
