/*
 * Main-thread handler for the search screen. Background work posts messages whose what code picks
 * one UI update. The codes cover adding or removing result items, opening a file, loading
 * thumbnails, APK info and visible icons, and showing a running size or the path being deleted.
 * Others end a delete or favorites action and show or hide the search progress widgets.
 * SearchIndexUpdateTask sends codes 15, 14 and 13 in that order.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;

final class SearchResultHandler
  extends Handler
{
  final SearchActivity activity;

  SearchResultHandler(SearchActivity activity)
  {
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
    	{
    		// obj must be a FileInfo, and a null item is skipped rather than added.
    		FileInfo info = (FileInfo) msg.obj;
    		
    		if(info != null)
    		{
    			activity.adapter.addItem(info);
    		}
    	}
    	return;
    case 2:
    	Toast.makeText(activity.getBaseContext(), R.string.the_search_is_complete, Toast.LENGTH_SHORT).show();
    	return;
    case 3:
      try
      {
          // obj must be a File. The sdcard check comes before any launch, so no intent starts when
          // storage is missing.
          File file = (File)msg.obj;
          Intent intent = new android.content.Intent("android.intent.action.VIEW");
          if (!StorageUtils.isSdcardAvailable())
          {
        	  activity.showSdcardWarning();

              return;
          }

          // The MIME type is looked up from the lowercased extension, and a non-empty result is
          // used as is.
          String mimeType = MimeTypeMap.getInstance().getMimeType(MimeTypeMap.getExtension(file.getAbsolutePath().toLowerCase()));
          intent.addCategory("android.intent.category.DEFAULT");

          if (!Strings.isEmpty(mimeType))
          {
              intent.setDataAndType(Uri.fromFile(file), mimeType);
              activity.startActivity(intent);

              return;
          }

          String path = file.getAbsolutePath();

          // This fallback tests the path in its original case, so "clip.MP4" matches neither
          // pattern and opens as an untyped intent.
          if (path.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$"))
          {
        	  intent.setDataAndType(Uri.fromFile(file), "video/*");
        	  activity.startActivity(intent);

              return;
          }
          if (path.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$"))
          {
        	  intent.setDataAndType(Uri.fromFile(file), "audio/*");
        	  activity.startActivity(intent);

              return;
          }
          // With no type set, the system resolves a viewer from the file Uri alone.
          intent.setData(Uri.fromFile(file));
          activity.startActivity(intent);

          return;
      }
      catch (Exception e)
      {
    	  // Any exception here, including no app able to handle the intent, ends in this toast.
    	  android.widget.Toast.makeText(activity.getBaseContext(), R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();

          return;
      }
    case 4:
    	// arg1 is an adapter position. Positions at or past the current count are ignored, since
    	// the list may have shrunk since the message was sent.
    	if (msg.arg1 < activity.adapter.getCount()) {
            FileInfo info =  (FileInfo) activity.adapter.getItem(msg.arg1);
            SearchActivity.loadImageThumbnail(activity, msg.arg1, info);
        }
        
        return;
    case 5:
    	 if (msg.arg1 < activity.adapter.getCount()) {
             FileInfo info =  (FileInfo) activity.adapter.getItem(msg.arg1);
             activity.loadApkInfo(msg.arg1, info);
         }
         return;
    case 6:
    	// obj must be a Long. SearchSizeTask sends its running byte total here after each file.
    	long totalSize = (Long) msg.obj;
    	activity.sizeText.setText(SearchActivity.formatFileSize(activity, totalSize));
    	return;
    case 7:
    	String delName = (String) msg.obj;
    	activity.deleteText.setText(delName);
    	return;
    case 8:
      // arg1 0 means the delete succeeded; any other value shows the failure toast.
      if (msg.arg1 == 0)
      {
        Toast.makeText(activity.getBaseContext(), R.string.delete_successfully, Toast.LENGTH_SHORT).show();
      }
      else
      {
        Toast.makeText(activity.getBaseContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
      }
      // The progress dialog is dismissed only while the activity is not finishing.
      if (!activity.isFinishing())
      {
        activity.deleteProgressDialog.dismiss();
      }
      activity.hideBottomBar();
      return;
    case 9:
        FileInfo info = (FileInfo)msg.obj;
        if (info != null)
        	activity.adapter.removeItem(info);
        return;
    case 10:
    	// The progress widgets hide only once the task
    	// reports finished.
    	if ((activity.searchTask != null) && (activity.searchTask.isFinished()))
        {
    		activity.searchProgressBar.setVisibility(View.GONE);
    		activity.searchCloseImage.setVisibility(View.GONE);
        }
        // The no-results text appears only when the task has finished with an empty adapter, and
        // stays hidden while the search runs.
        if ((activity.adapter.getCount() == 0) && (activity.searchTask != null) && (activity.searchTask.isFinished()))
        {
        	activity.searchResultsText.setVisibility(View.VISIBLE);
        }
        else
        {
        	activity.searchResultsText.setVisibility(View.GONE);
        }
        return;
    case 11:
    	activity.searchProgressBar.setVisibility(View.VISIBLE);
    	activity.searchCloseImage.setVisibility(View.VISIBLE);
    	return;
    case 13:
    	// Sent last by SearchIndexUpdateTask: the favorites action ends multi-select mode.
    	activity.hideBottomBar();
    	return;
    case 14:
    	// The arg values match SearchIndexUpdateTask: 1 means something was added, 2 means one
    	// file was already stored, 3 means several were. Other values show nothing.
    	if (msg.arg1 == 1)
        {
          Toast.makeText(activity.getBaseContext(), activity.getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
        }
        else if (msg.arg1 == 2)
        {
          Toast.makeText(activity.getBaseContext(), activity.getString(R.string.it_already_exists_in_your_favorites), Toast.LENGTH_SHORT).show();
        }
        else if (msg.arg1 == 3)
        {
          Toast.makeText(activity.getBaseContext(), activity.getString(R.string.they_already_exists_in_your_favorites), Toast.LENGTH_SHORT).show();
        }
    	return;
    case 15:
    	 // Code 15 arrives before 14 and 13, so the favorites dialog closes before the result
    	 // toast shows.
    	 if (!activity.isFinishing())
         {
    		 activity.favoritesProgressDialog.dismiss();
         }
    	return;
    case 16:
    	// arg1 and arg2 are passed unchanged to loadVisibleIcons.
    	SearchActivity.loadVisibleIcons(activity, msg.arg1, msg.arg2);
    	return;
    default:
    	return;
  }
}
}
