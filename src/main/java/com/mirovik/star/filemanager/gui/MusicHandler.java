/*
 * Applies results from MusicLoadTask to MusicActivity's views on the thread of the handler's
 * Looper. The activity's checkedCount acts as a format filter: 0 shows every file, and any other
 * value keeps only files whose order equals it. MusicSortListener sets that value.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;

/**
 * Handler for MusicActivity's list. Message codes: 1 adds one file, 2 shows the loaded list, 3
 * refreshes, 4 shows the progress dialog, 5 hides the scan progress bar, 6 opens a music file.
 */
final class MusicHandler extends Handler {

	MusicHandler(MusicActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2:
			// The list is hidden while its adapter is replaced and shown again once the data has
			// changed.
			activity.listView.setVisibility(TextView.GONE);
			// With no filter, the full fileList is shown and the saved scroll position restored;
			// with a filter, the adapter keeps its current filtered files and the position is not
			// restored.
			if (activity.checkedCount == 0) {
				activity.fileAdapter.setFiles(activity.fileList);
				activity.listView.setAdapter(activity.fileAdapter);
				activity.scrollToPosition(activity.savedPosition);
			}
			else {
				activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
				activity.listView.setAdapter(activity.fileAdapter);
			}
			activity.fileAdapter.notifyDataSetChanged();
			activity.listView.setVisibility(TextView.VISIBLE);
			// An empty adapter, for example after a filter that matches nothing, shows the found
			// text instead of a blank list.
			if (activity.fileAdapter.getCount() == 0)
				activity.showFoundText();
			else
				activity.hideFoundText();
			// The dialog is dismissed only when it exists, is showing and the activity is not
			// finishing.
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
				activity.loadingDialog.dismiss();
			// The ringtone hint is shown at most three times
			if (activity.ringtoneNumTime < 3) {
				// The count is raised before it is saved, so the stored value includes this
				// showing.
				activity.ringtoneNumTime++;
				Toast.makeText(activity.getBaseContext(), R.string.long_press_and_set_ringtones, Toast.LENGTH_LONG).show();
				MusicActivity.saveRingtoneNumTime(activity);
			}
			break;
		case 1:
			FileInfo fileinfo = (FileInfo) message.obj;
			// With a filter, a file is inserted only when its order matches: checkedCount 2
			// inserts only files whose getOrder() returns 2.
			if (activity.checkedCount == 0) {
				activity.fileAdapter.insertSorted(fileinfo, activity.fileComparator);
			}
			else if (activity.checkedCount == fileinfo.getOrder()) {
				activity.fileAdapter.insertSorted(fileinfo, activity.fileComparator);
			}
			break;
		case 3:
			activity.fileAdapter.notifyDataSetChanged();
			break;
		case 4:
			activity.resetBottomBars();
			activity.loadText.setText(R.string.refreshing_file_list);
			// The dialog is shown only while the activity is not finishing.
			if (!activity.isFinishing())
				activity.loadingDialog.show();
			break;
		case 5:
			activity.loadProgressBar.setVisibility(ImageView.GONE);
			break;
		case 6:
			File file = (File) message.obj;
			Intent intent = new Intent("android.intent.action.VIEW");
			try {
				// When the SD card is missing, a dialog is shown and no intent is sent; this break
				// leaves the switch from inside the try.
				if (!StorageUtils.isSdcardAvailable()) {
					activity.showSdcardDialog();
					break;
				}
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra("isPlayMp3", true);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "audio/*");
				activity.startActivity(intent);
			}
			catch (Exception exception) {
				Toast.makeText(activity.getBaseContext(), R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	final MusicActivity activity;
}
