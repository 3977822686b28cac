package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * Applies document loading results to DocumentActivity. Message 1 adds one FileInfo, 2 rebinds the
 * whole list, 3 refreshes the adapter, 4 shows the refresh dialog and 5 hides the loading view.
 * Other codes are ignored.
 */
final class DocumentHandler extends Handler {
    final DocumentActivity activity;

    DocumentHandler(DocumentActivity documentActivity) {
        this.activity = documentActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                return;
            case 5:
                this.activity.loadingView.setVisibility(View.GONE);
                return;
            case 2:
                // The list stays hidden while its adapter is reset and is shown again after
                // notifyDataSetChanged. Filter 0 shows all of fileList and restores the last
                // selection; other filters keep the adapter's filtered files.
                this.activity.fileListView.setVisibility(View.GONE);
                if (this.activity.filterIndex == 0) {
                    this.activity.fileAdapter.setFiles(this.activity.fileList);
                    this.activity.fileListView.setAdapter(this.activity.fileAdapter);
                    this.activity.restoreSelection(this.activity.lastSelection);
                }
                else {
                    this.activity.fileAdapter.setFiles(this.activity.fileAdapter.getFilteredFiles());
                    this.activity.fileListView.setAdapter(this.activity.fileAdapter);
                }
                this.activity.fileAdapter.notifyDataSetChanged();
                this.activity.fileListView.setVisibility(View.VISIBLE);
                if (this.activity.fileAdapter.getCount() == 0) {
                    this.activity.showEmptyView();
                }
                else {
                    this.activity.hideEmptyView();
                }
                // Dialog calls are skipped once the activity is finishing.
                if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing() && !this.activity.isFinishing()) {
                    this.activity.progressDialog.dismiss();
                    return;
                }
                break;
            case 3:
                this.activity.fileAdapter.refresh();
                return;
            case 4:
                this.activity.initProgressDialog();
                this.activity.progressText.setText(R.string.refreshing_file_list);
                if (!this.activity.isFinishing()) {
                    this.activity.progressDialog.show();
                    return;
                }
                break;
            case 1:
                FileInfo fileInfo = (FileInfo) msg.obj;
                // With filter 0 every file is added; otherwise only files whose order equals
                // filterIndex.
                if (this.activity.filterIndex == 0) {
                    this.activity.fileAdapter.addFile(fileInfo, this.activity.fileComparator);
                    return;
                }
                if (this.activity.filterIndex != fileInfo.getOrder()) {
                    return;
                }
                this.activity.fileAdapter.addFile(fileInfo, this.activity.fileComparator);
                return;
        }
    }
}
