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
 * refreshes, 4 shows the progress dialog, 5 hides the hint view, 6 opens a music file.
 */
final class MusicHandler extends Handler {

	MusicHandler(MusicActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2:
			// The list stays hidden while its adapter is swapped and becomes visible again after
			// notifyDataSetChanged.
			activity.fileListView.setVisibility(TextView.GONE);
			// Filter 0 shows every loaded music file and restores the saved scroll position. Any
			// other filter keeps the files already in the adapter.
			if (activity.filterType == 0) {
				activity.fileAdapter.setFiles(activity.musicFiles);
				activity.fileListView.setAdapter(activity.fileAdapter);
				activity.restoreListPosition(activity.listPosition);
			}
			else {
				activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
				activity.fileListView.setAdapter(activity.fileAdapter);
			}
			activity.fileAdapter.notifyDataSetChanged();
			activity.fileListView.setVisibility(TextView.VISIBLE);
			if (activity.fileAdapter.getCount() == 0)
				activity.showEmptyView();
			else
				activity.hideEmptyView();
			// The dialog is dismissed only while it is showing and the activity is not finishing,
			// so a dialog whose window is going away is left alone.
			if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing())
				activity.progressDialog.dismiss();
			// The ringtone hint is shown at most three times
			if (activity.ringtoneHintCount < 3) {
				activity.ringtoneHintCount++;
				Toast.makeText(activity.getBaseContext(), R.string.long_press_and_set_ringtones, Toast.LENGTH_LONG).show();
				activity.onRingtoneHintShown();
			}
			break;
		case 1:
			FileInfo fileinfo = (FileInfo) message.obj;
			// Under any filter other than 0, only files whose order equals the filter are added.
			if (activity.filterType == 0) {
				activity.fileAdapter.addFile(fileinfo, activity.fileComparator);
			}
			else if (activity.filterType == fileinfo.getOrder()) {
				activity.fileAdapter.addFile(fileinfo, activity.fileComparator);
			}
			break;
		case 3:
			activity.fileAdapter.refreshFiles();
			break;
		case 4:
			activity.initProgressDialog();
			activity.progressText.setText(R.string.refreshing_file_list);
			if (!activity.isFinishing())
				activity.progressDialog.show();
			break;
		case 5:
			activity.hintView.setVisibility(ImageView.GONE);
			break;
		case 6:
			File file = (File) message.obj;
			Intent intent = new Intent("android.intent.action.VIEW");
			try {
				// Without mounted storage no player is started.
				if (!StorageUtils.isMounted()) {
					activity.onStorageUnavailable();
					break;
				}
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra("isPlayMp3", true);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "audio/*");
				activity.startActivity(intent);
			}
			catch (Exception exception) {
				// Any failure here, such as no app handling audio, ends in a short toast instead
				// of a crash.
				Toast.makeText(activity.getBaseContext(), R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	final MusicActivity activity;
}
