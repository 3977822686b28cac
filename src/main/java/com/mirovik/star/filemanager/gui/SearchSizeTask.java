/*
 * Runnable that sums the byte length of the search activity's selected file, walking directories
 * recursively. After each file it posts the running total to the activity handler as message 6.
 */
package com.mirovik.star.filemanager.gui;

import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;

final class SearchSizeTask
  implements Runnable
{
  final SearchActivity activity;
  private boolean cancelled;
  /**
   * Never reset, so running the same instance twice keeps adding to the earlier total.
   */
  private long totalSize = 0L;

  public SearchSizeTask(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  private void computeSize(File paramFile)
  {
    // Cancellation is checked on entry and before each child, so a stop takes effect within one
    // file.
    if ((paramFile == null) || (this.cancelled))
    {
      return;
    }
   
      if (paramFile.isDirectory())
      {
        File [] files = paramFile.listFiles();
       
        // listFiles() returns null for an unreadable directory, which then adds nothing. A
        // directory's own length is never added.
        if (files != null)
        {
        	int len = files.length;
        	
        	File file;
        	for (int i = 0 ; i < len; ++i)
        	{
        		file = files[i];
        		if (this.cancelled)
        		{return;}
        		
        			if (file.isDirectory())
        			{
        				computeSize(file);
        			}
        			else
        			{
        				// Files of 100 and 250 bytes post 100 and then 350, so the screen shows a
        				// growing total.
        				totalSize += file.length();
        				HandlerUtil.sendMessageWithObj(activity.handler, 6, Long.valueOf(totalSize));
        			}
        	}
        	
        	return;
        }
      }
      else
      {
    	totalSize += paramFile.length();
    	HandlerUtil.sendMessageWithObj(activity.handler, 6, Long.valueOf(totalSize));
      }
  }

  public final void cancel()
  {
    this.cancelled = true;
  }

  public final void run()
  {
    if ((activity.selectedFile == null) || (activity.selectedFile.getFile() == null))
    {
      return;
    }
    File selectedFile = activity.selectedFile.getFile();
    computeSize(selectedFile);
  }
}
