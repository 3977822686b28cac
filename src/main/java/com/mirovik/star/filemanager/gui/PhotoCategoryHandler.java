package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

/**
 * Handler for PhotoCategoryActivity. Message codes: 1 shows a size, 3 shows loaded categories, 4
 * dismisses the loading dialog, 2 finishes a delete.
 */
final class PhotoCategoryHandler extends Handler {

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// obj must be a Long. Unboxing a null throws.
			long l = ((Long) message.obj).longValue();
			activity.sizeText.setText(activity.formatSize(l));
			break;
		case 3:
			// With no adapter the list is untouched, but the loading dialog is still dismissed.
			if (activity.categoryAdapter != null)
				if (activity.categories.isEmpty())
					activity.findViewById(R.id.foundText).setVisibility(TextView.VISIBLE);
				else {
					activity.findViewById(R.id.foundText).setVisibility(TextView.GONE);
					activity.categoryAdapter.setItems(activity.categories);
					activity.categoryListView.setAdapter(activity.categoryAdapter);
				}
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
				activity.loadingDialog.dismiss();
			break;
		case 4:
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
				activity.loadingDialog.dismiss();
			break;
		case 2:
			if (!activity.isFinishing())
				activity.deleteDialog.dismiss();
			// arg1 is the number of media store rows PhotoDeleteTask removed. Zero reports
			// failure.
			if (message.arg1 > 0)
				Toast.makeText(activity.getBaseContext(), R.string.delete_successfully, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity.getBaseContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
			// The current category leaves both the list and the adapter, but only if the adapter
			// still holds it.
			if (activity.categoryAdapter.getItems().contains(activity.currentCategory)) {
				activity.categories.remove(activity.currentCategory);
				activity.categoryAdapter.removeItem(activity.currentCategory);
			}
			break;
		}
	}

	final PhotoCategoryActivity activity;

	PhotoCategoryHandler(PhotoCategoryActivity photocategoryactivity) {
		this.activity = photocategoryactivity;
	}
}
