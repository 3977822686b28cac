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
            // An order of 0 shows every item; otherwise only items of the selected order are
            // added.
            if (activity.selectedOrder == 0) {
                activity.fileAdapter.addItem(fileInfo, activity.currentPath);
            } else if (activity.selectedOrder == fileInfo.getOrder()) {
                activity.fileAdapter.addItem(fileInfo, activity.currentPath);
            }
            break;
            
        case 2:
            // refresh file list
            activity.listView.setVisibility(View.GONE);
            if (activity.selectedOrder == 0) {
                activity.fileAdapter.setItems(activity.items);
                activity.listView.setAdapter(activity.fileAdapter);
                activity.scrollToPosition(activity.selectedPosition);
            } else {
                activity.fileAdapter.setItems(activity.fileAdapter.getItems());
                activity.listView.setAdapter(activity.fileAdapter);
            }
            activity.fileAdapter.notifyDataSetChanged();
            activity.listView.setVisibility(View.VISIBLE);
            if (activity.fileAdapter.getCount() == 0) {
                activity.showEmptyView();
            } else {
                activity.hideEmptyView();
            }
            // Dismisses only a showing dialog on an activity that is not finishing.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                if (!activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
            }
            break;
            
        case 3:
            activity.fileAdapter.clear();
            break;
            
        // Resets state and shows the progress dialog while the list is rebuilt.
        case 4:
            activity.resetState();
            activity.statusText.setText(R.string.refreshing_file_list);
            if (!activity.isFinishing()) {
                activity.progressDialog.show();
            }
            break;
            
        case 5:
            activity.loadingView.setVisibility(View.GONE);
            break;
            
        default:
            break;
        }
    }
}
