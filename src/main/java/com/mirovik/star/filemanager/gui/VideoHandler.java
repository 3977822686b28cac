/*
 * Main-thread handler for the video list screen, driven by codes from the loading work. Code 1
 * inserts each found FileInfo in sorted order. Code 2 rebinds the list when loading ends, shows or
 * hides the empty text and closes the loading dialog. Code 3 redraws the list, code 4 resets the
 * bottom bars and shows the refresh dialog, and code 5 hides the load progress bar. checkedCount
 * is the filter that codes 1 and 2 read.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

final class VideoHandler extends Handler
{
    final VideoActivity activity;

    VideoHandler(VideoActivity paramVideoActivity)
    {
        this.activity = paramVideoActivity;
    }

    public final void handleMessage(Message paramMessage)
    {
        switch (paramMessage.what)
        {
        default:
            return;
        case 1:
            // obj must be non-null whenever checkedCount is not zero, because getOrder() is called
            // on it.
            FileInfo localFileInfo = (FileInfo)paramMessage.obj;
            // checkedCount 0 accepts every item; otherwise only items whose getOrder() equals
            // checkedCount are added.
            if(activity.checkedCount == 0)
            	activity.fileAdapter.insertSorted(localFileInfo, activity.fileComparator);
			else if(activity.checkedCount == localFileInfo.getOrder())
				activity.fileAdapter.insertSorted(localFileInfo, activity.fileComparator);
            return;
        case 2:
        	// The list stays hidden during the rebind and is shown again only after
        	// notifyDataSetChanged.
        	activity.listView.setVisibility(View.GONE);
        	// With no filter, the full fileList is rebound and savedPosition restored. With a
        	// filter, the adapter keeps its own filtered files and no scroll happens.
        	if(activity.checkedCount == 0)
        	{
        		activity.fileAdapter.setFiles(activity.fileList);
        		activity.listView.setAdapter(activity.fileAdapter);
        		activity.scrollToPosition(activity.savedPosition);
        	}
        	else
        	{
        		activity.fileAdapter.setFiles(activity.fileAdapter.getFiles());
        		activity.listView.setAdapter(activity.fileAdapter);
        	}
            activity.fileAdapter.notifyDataSetChanged();
            activity.listView.setVisibility(View.VISIBLE);
            if(activity.fileAdapter.getCount() == 0)
				activity.showFoundText();
			else
			{
				activity.hideFoundText();
			}
            
            // The dialog is dismissed only if it exists, is showing and the activity is not
            // finishing.
            if ((activity.loadingDialog != null) && (activity.loadingDialog.isShowing()) && (!activity.isFinishing()))
            	activity.loadingDialog.dismiss();
            return;
        case 3:
        	activity.fileAdapter.notifyDataSetChanged();
          return;
        case 4:
        	activity.resetBottomBars();
        	activity.loadText.setText(R.string.refreshing_file_list);
        	// The loading dialog is shown only while the activity is not finishing.
        	if (!activity.isFinishing())
        		activity.loadingDialog.show();
            return;
        case 5:
        	activity.loadProgressBar.setVisibility(View.GONE);
            return;
        }
    }
}
