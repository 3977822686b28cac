package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

import java.io.File;

/**
 * 压缩文件handler
 * 
 */
final class ArchiveHandler extends Handler {
	final ArchiveActivity activity;

	ArchiveHandler(ArchiveActivity activity) {
		this.activity = activity;
	}

	/**
	 * Codes: 1 browse an archive, 2 add one item, 3 show the finished list, 4 clear, 5 start
	 * refresh, 6 hide search progress.
	 */
	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		case 1: {
			File archiveFile = (File) m.obj;
			Intent intent = new Intent(activity.getBaseContext(),
					ArchiveBrowseActivity.class);
			intent.setData(Uri.fromFile(archiveFile));
			activity.startActivityForResult(intent,
					102);
			break;
		}
		case 2: {
			FileInfo info = (FileInfo) m.obj;
			// At order 0 every item is added; otherwise only items whose order equals
			// currentOrder, and the rest are dropped.
			if (activity.currentOrder == 0) {
				activity.fileAdapter.addFile(info, activity.sortMode);
			} else {
				// 相匹配时才添加数据到画面中
				if (activity.currentOrder == info.getOrder()) {
					activity.fileAdapter.addFile(info, activity.sortMode);
				}
			}
			break;
		}
		case 3: {
			// The list is hidden while its adapter is swapped and shown again afterwards.
			activity.fileListView.setVisibility(View.GONE);
			if (activity.currentOrder == 0) {
				// Order 0 shows archiveFiles; other orders keep the files the adapter already
				// holds.
				activity.fileAdapter.setFiles(activity.archiveFiles);
				activity.fileListView.setAdapter(activity.fileAdapter);
			} else {
				activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
				activity.fileListView.setAdapter(activity.fileAdapter);
			}
			activity.fileAdapter.notifyDataSetChanged();
			activity.fileListView.setVisibility(View.VISIBLE);

			if (activity.fileAdapter.getCount() == 0) {
				activity.showEmptyView();
			} else {
				activity.hideEmptyView();
			}
			if (activity.progressDialog != null && activity.progressDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.progressDialog.dismiss();
			}

			// The path label changes only at order 0.
			if (activity.currentOrder == 0) {
				// 更新当前路径
				activity.updatePath(activity.currentPath);
			}
			break;
		}
		case 4: {
			activity.fileAdapter.clearFiles();
			break;
		}

		case 5: {
			activity.prepareRefresh();
			activity.progressText.setText(R.string.refreshing_file_list);
			// The progress dialog is shown only while the activity is alive, though the refresh is
			// prepared either way.
			if (!activity.isFinishing()) {
				activity.progressDialog.show();
			}
			break;
		}
		case 6: {
			activity.searchProgressView.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
}
