/*
 * Runnable that adds the search adapter's checked files to the favorites database and then reports
 * the result to the activity's handler. While holding AppConstants.lock, it opens the database and
 * inserts each path not yet stored. It also counts new inserts and already-present paths,
 * refreshes the stored favorites count and the application adapter's spacing, and closes the
 * database. After the lock is released it sends message 15, then at most one message 14 that picks
 * a toast, then message 13.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class SearchIndexUpdateTask
  implements Runnable
{
  final SearchActivity activity;
  /**
   * Set by cancel(). The loop checks it before each file; the count refresh and the messages still
   * run after an early stop.
   */
  private boolean cancelled;

  public SearchIndexUpdateTask(SearchActivity paramSearchActivity)
  {
    activity = paramSearchActivity;
  }

  public final void cancel()
  {
    this.cancelled = true;
  }

  public final void run()
  {
    ArrayList list = activity.adapter.getCheckedFiles();
    // i counts paths already in favorites and j counts inserts that returned an id above zero.
    int i = 0;
    int j = 0;
    try
    {
      AppConstants.lock.lock();
      activity.favoritesDb.open();
      Iterator iter = list.iterator();
      while (iter.hasNext())
      {
        FileInfo fileInfo = (FileInfo)iter.next();
        if (cancelled)
          break;
        if (fileInfo != null)
        {
          File file = fileInfo.getFile();
          Cursor cursor = activity.favoritesDb.findFavoritesByPath(file.getAbsolutePath());
          if (cursor != null)
          {
            if (cursor.getCount() == 0)
            {
              long l = activity.favoritesDb.insertFavorite(file.getAbsolutePath());
              if (l > 0L)
                j++;
            }
            else
            {
              i++;
            }
            cursor.close();
          }
        }
      }

      // The total is re-queried rather than derived from j, so rows that existed before this run
      // are counted too.
      Cursor cursor1 = activity.favoritesDb.queryFavorites();
      if (cursor1 != null)
      {
        int m = cursor1.getCount();
        activity.favoritesDb.setFavoritesCount(m);
        if (FileManagerApplication.getAdapter() != null)
        {
        	FileManagerApplication.getAdapter().setSpacing(m);
        }
        cursor1.close();
      }
      activity.favoritesDb.close();
    }
    finally
    {
      // Unlocking in finally keeps the lock from staying held if a database call throws.
      AppConstants.lock.unlock();
    }
    HandlerUtil.sendEmptyMessage(activity.handler, 15);
    // Example: one new insert gives arg 1. No inserts and one existing path gives 2, and no
    // inserts with two existing paths gives 3. No inserts and no existing paths sends no message
    // 14.
    if (j > 0)
      HandlerUtil.sendMessageWithArg(activity.handler, 14, 1);
    else if ((j == 0) && (i == 1))
      HandlerUtil.sendMessageWithArg(activity.handler, 14, 2);
    else if ((j == 0) && (i > 1))
      HandlerUtil.sendMessageWithArg(activity.handler, 14, 3);
    HandlerUtil.sendEmptyMessage(activity.handler, 13);
  }
}
