package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * Applies video scan results and list refreshes to the video screen.
 */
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
            FileInfo localFileInfo = (FileInfo)paramMessage.obj;
            // filterType 0 accepts every item; otherwise only items whose getOrder() equals
            // filterType are added.
            if(activity.filterType == 0)
            	activity.videoAdapter.addItem(localFileInfo, activity.viewMode);
			else if(activity.filterType == localFileInfo.getOrder())
				activity.videoAdapter.addItem(localFileInfo, activity.viewMode);
            return;
        case 2:
        	// The list is hidden while its items and adapter are swapped, and shown again after
        	// notifyDataSetChanged().
        	activity.videoListView.setVisibility(8);
        	if(activity.filterType == 0)
        	{
        		activity.videoAdapter.setItems(activity.allVideos);
        		activity.videoListView.setAdapter(activity.videoAdapter);
        		// The saved scroll position is restored only for the unfiltered list.
        		activity.scrollToPosition(activity.savedPosition);
        	}
        	else
        	{
        		activity.videoAdapter.setItems(activity.videoAdapter.getFilteredItems());
        		activity.videoListView.setAdapter(activity.videoAdapter);
        	}
            activity.videoAdapter.notifyDataSetChanged();
            activity.videoListView.setVisibility(0);
            if(activity.videoAdapter.getCount() == 0)
				activity.showEmptyView();
			else
			{
				activity.hideEmptyView();
			}
            
            // The dialog is dismissed only if it exists, is showing, and the activity is not
            // finishing.
            if ((activity.progressDialog != null) && (activity.progressDialog.isShowing()) && (!activity.isFinishing()))
            	activity.progressDialog.dismiss();
            return;
        case 3:
        	activity.videoAdapter.refresh();
          return;
        case 4:
        	// The dialog is prepared before its text is set. Showing it is skipped while
        	// finishing.
        	activity.initProgressDialog();
        	activity.progressMessageText.setText(R.string.refreshing_file_list);
        	if (!activity.isFinishing())
        		activity.progressDialog.show();
            return;
        case 5:
        	activity.hintView.setVisibility(8);
            return;
        }
    }
}
