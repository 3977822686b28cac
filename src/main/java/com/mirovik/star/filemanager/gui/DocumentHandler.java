/*
 * Applies results from the background document load to DocumentActivity on this handler's thread.
 * DocumentLoadTask fills activity.fileList and sends code 2 once that list is sorted. Single
 * FileInfo arrivals are inserted in comparator order. checkedCount is the filter value shared with
 * FilterChoiceListener, and it decides whether the full list or the adapter's current contents are
 * rebound.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * Applies document loading results to DocumentActivity. Message 1 adds one FileInfo, 2 rebinds the
 * whole list, 3 refreshes the adapter, 4 shows the refresh dialog and 5 hides the scan progress bar.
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
                this.activity.loadProgressBar.setVisibility(View.GONE);
                return;
            case 2:
                // The list is hidden while its adapter is replaced and shown again after
                // notifyDataSetChanged. The empty-result text then follows the adapter count, not
                // fileList.
                this.activity.listView.setVisibility(View.GONE);
                if (this.activity.checkedCount == 0) {
                    this.activity.fileAdapter.setFiles(this.activity.fileList);
                    this.activity.listView.setAdapter(this.activity.fileAdapter);
                    this.activity.scrollToPosition(this.activity.savedPosition);
                }
                else {
                    // With a filter active, the adapter keeps its own already filtered files
                    // instead of the unfiltered fileList, and the scroll position is not restored.
                    this.activity.fileAdapter.setFiles(this.activity.fileAdapter.getFiles());
                    this.activity.listView.setAdapter(this.activity.fileAdapter);
                }
                this.activity.fileAdapter.notifyDataSetChanged();
                this.activity.listView.setVisibility(View.VISIBLE);
                if (this.activity.fileAdapter.getCount() == 0) {
                    this.activity.showFoundText();
                }
                else {
                    this.activity.hideFoundText();
                }
                if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing() && !this.activity.isFinishing()) {
                    this.activity.loadingDialog.dismiss();
                    return;
                }
                break;
            case 3:
                this.activity.fileAdapter.notifyDataSetChanged();
                return;
            case 4:
                this.activity.resetBottomBars();
                this.activity.loadText.setText(R.string.refreshing_file_list);
                if (!this.activity.isFinishing()) {
                    // Guarded by isFinishing so no dialog is shown for an activity that is
                    // closing.
                    this.activity.loadingDialog.show();
                    return;
                }
                break;
            case 1:
                FileInfo fileInfo = (FileInfo) msg.obj;
                // With filter 0 every file is added; otherwise only files whose order equals
                // checkedCount.
                if (this.activity.checkedCount == 0) {
                    this.activity.fileAdapter.insertSorted(fileInfo, this.activity.fileComparator);
                    return;
                }
                // Example: with checkedCount 2, a FileInfo whose order is 3 is dropped and one
                // whose order is 2 is inserted.
                if (this.activity.checkedCount != fileInfo.getOrder()) {
                    return;
                }
                this.activity.fileAdapter.insertSorted(fileInfo, this.activity.fileComparator);
                return;
        }
    }
}
