/*
 * Applies the install screen's list updates on the handler's thread, chosen by msg.what: 1 inserts
 * a found file in sorted position, 2 rebinds and redisplays the list, 3 clears the adapter, 4
 * shows the loading dialog and 5 hides the progress bar.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

final class InstallPackageHandler extends Handler {

    final InstallPackageActivity activity;

    InstallPackageHandler(InstallPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	FileInfo fileInfo = (FileInfo) msg.obj;
            // A file is inserted when checkedCount is 0 or equals its getOrder(); otherwise it is
            // dropped, so checkedCount 2 keeps only files of order 2.
            if (activity.checkedCount == 0) {
                activity.fileAdapter.insertSorted(fileInfo, activity.fileComparator);
            } else if (activity.checkedCount == fileInfo.getOrder()) {
                activity.fileAdapter.insertSorted(fileInfo, activity.fileComparator);
            }
            break;
            
        case 2:
            // refresh file list
            activity.listView.setVisibility(View.GONE);
            // With checkedCount 0 the full fileList is shown and the saved scroll position
            // restored; otherwise the adapter keeps its current files.
            if (activity.checkedCount == 0) {
                activity.fileAdapter.setFiles(activity.fileList);
                activity.listView.setAdapter(activity.fileAdapter);
                activity.scrollToPosition(activity.savedPosition);
            } else {
                activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
                activity.listView.setAdapter(activity.fileAdapter);
            }
            activity.fileAdapter.notifyDataSetChanged();
            activity.listView.setVisibility(View.VISIBLE);
            // An empty adapter shows the found text; any entries hide it.
            if (activity.fileAdapter.getCount() == 0) {
                activity.showFoundText();
            } else {
                activity.hideFoundText();
            }
            // The dialog is dismissed only if it exists, is showing and the activity is not
            // finishing.
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                if (!activity.isFinishing()) {
                    activity.loadingDialog.dismiss();
                }
            }
            break;
            
        case 3:
            activity.fileAdapter.clear();
            break;
            
        case 4:
            activity.resetBottomBars();
            activity.loadText.setText(R.string.refreshing_file_list);
            // Shown only while the activity is not finishing.
            if (!activity.isFinishing()) {
                activity.loadingDialog.show();
            }
            break;
            
        case 5:
            // The scan has finished: the bar that the refresh option showed goes away.
            activity.loadProgressBar.setVisibility(View.GONE);
            break;
            
        default:
            break;
        }
    }
}
