/*
 * Turns messages from background work into updates of the application list screen, on the thread
 * whose looper this handler was created on. Each message reads and changes fields of the captured
 * ApplicationActivity: code 1 adds one app, code 2 sorts and rebinds the list and closes the
 * loading dialog, code 3 loads icons and code 4 replaces the adapter's items. The inserts from
 * code 1 keep the adapter in comparator order, so code 2 only needs to rebind it.
 */
package com.mirovik.star.filemanager.gui;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirovik.star.filemanager.adapter.AppItem;

import java.util.Collections;
import java.util.List;

/** Handler for updating UI from Applications Activity Background Tasks */
final class ActivityHandler extends Handler
{

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so
     * messages run there.
     */
    ActivityHandler(ApplicationActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1: // '\001'
        	// obj must be an AppItem; any other object fails the cast.
        	AppItem app = (AppItem)message.obj;
            // filterType 0 shows all apps, 2 only non-system apps and 1 only system apps.
            if(activity.filterType == 0)
            {
                activity.appAdapter.insertSorted(app, activity.comparator);
            } else
            {
                if(activity.filterType == 2)
                {
                    if((app.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    {
                        activity.appAdapter.insertSorted(app, activity.comparator);
                    }
                } else
                if(activity.filterType == 1)
                    if((app.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    {
                        activity.appAdapter.insertSorted(app, activity.comparator);
                    }
            }
            // Every app goes into appList whatever the filter, so code 2 can show the full list
            // when filterType is 0.
            activity.appList.add(app);
        	break;
        	
        case 2: // '\002'
        	// Sorted with the same comparator the code 1 inserts use, so both orders agree.
        	Collections.sort(activity.appList, activity.comparator);
            activity.listView.setVisibility(View.GONE);
            if(activity.filterType == 0)
            {
                activity.appAdapter.setItems(activity.appList);
                activity.listView.setAdapter(activity.appAdapter);
                // Only the unfiltered view restores the saved scroll position.
                activity.scrollToPosition(activity.savedPosition);
            } else
            {
                // A filtered view keeps the items the code 1 inserts already placed in the
                // adapter.
                activity.appAdapter.setItems(activity.appAdapter.getItems());
                activity.listView.setAdapter(activity.appAdapter);
            }
            activity.appAdapter.notifyDataSetChanged();
            activity.listView.setVisibility(View.VISIBLE);
            if(activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
                activity.loadingDialog.dismiss();
            if(activity.app.getAdapter() != null)
                activity.app.getAdapter().setPaddingRight(message.arg1);
        	break;
        	
        case 3: // '\003'
        	// arg1 and arg2 are passed through to loadIcons unchanged.
        	ApplicationActivity.loadIcons(activity, message.arg1, message.arg2);
        	break;
        	
        case 4: // '\004'
        	// Unchecked cast: obj must be a List of AppItem.
        	activity.appAdapter.updateItems((List<AppItem>) message.obj);
        	break;
        	
        // Unknown message codes are ignored.
        default:
           return;
        }
    }

    final ApplicationActivity activity;
}
