/*
 * Applies archive-screen updates for ArchiveActivity on the thread whose looper it was created
 * with, dispatching on message codes 1 to 6. The codes cover opening an archive, adding found
 * entries to the list, finishing a load, clearing, starting a refresh and hiding the progress bar.
 * A nonzero checkedCount both filters incoming entries and makes a finished load rebind the
 * adapter's own list instead of fileList.
 */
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

	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		// Opens the archive file in ArchiveBrowseActivity under request code 102.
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
			// With checkedCount 0 every entry is inserted in sorted order; otherwise only entries
			// whose getOrder() equals it, e.g. checkedCount 2 keeps only order-2 entries.
			if (activity.checkedCount == 0) {
				activity.fileAdapter.insertSorted(info, activity.fileComparator);
			} else {
				// 相匹配时才添加数据到画面中
				if (activity.checkedCount == info.getOrder()) {
					activity.fileAdapter.insertSorted(info, activity.fileComparator);
				}
			}
			break;
		}
		case 3: {
			// The list stays hidden while the adapter is rebound and is shown again after
			// notifyDataSetChanged.
			activity.listView.setVisibility(View.GONE);
			if (activity.checkedCount == 0) {
				activity.fileAdapter.setFiles(activity.fileList);
				activity.listView.setAdapter(activity.fileAdapter);
			} else {
				activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
				activity.listView.setAdapter(activity.fileAdapter);
			}
			activity.fileAdapter.notifyDataSetChanged();
			activity.listView.setVisibility(View.VISIBLE);

			if (activity.fileAdapter.getCount() == 0) {
				activity.showFoundText();
			} else {
				activity.hideFoundText();
			}
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.loadingDialog.dismiss();
			}

			if (activity.checkedCount == 0) {
				// 更新当前路径
				activity.scrollToPosition(activity.savedPosition);
			}
			break;
		}
		case 4: {
			activity.fileAdapter.clearItems();
			break;
		}

		case 5: {
			activity.resetBottomBars();
			activity.loadText.setText(R.string.refreshing_file_list);
			if (!activity.isFinishing()) {
				activity.loadingDialog.show();
			}
			break;
		}
		case 6: {
			activity.loadProgressBar.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
}
