/*
 * Main-thread handler for the temp file clean screen, switching on codes posted by the scan and
 * delete work. It shows scan status and swaps the start and stop buttons when the scan ends. It
 * keeps the FileMeta result as trashAdapter and marks tiles in tempDataImage. It also shows the
 * path being deleted, grows the tile list, and after deletion resets the screen and shows a
 * summary toast. Tile indexes are a byte size divided by unitSize.
 */
package com.mirovik.star.filemanager.gui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileMeta;

final class TempFileCleanHandler extends Handler
{
  final TempFileCleanActivity activity;

  TempFileCleanHandler(TempFileCleanActivity tempFileCleanActivity)
  {
    this.activity = tempFileCleanActivity;
  }

  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      return;
    case 1:
    	if (paramMessage.obj != null)
        {
            // obj must be a String[]; a null obj skips the status update.
            String[] suffixArr = (String[])paramMessage.obj;
            TempFileCleanActivity.showScanStatus(activity, suffixArr);
        }
      return;
    case 2:
    	// When the scan ends, status and the stop button hide and
    	// the start button shows.
    	this.activity.scanText.setVisibility(View.GONE);
    	// The text is set after hiding, so it is already in place when the view is shown again.
    	this.activity.scanText.setText(R.string.the_end_of_the_scan);
    	this.activity.stopButton.setVisibility(View.GONE);
    	this.activity.startButton.setVisibility(View.VISIBLE);
      return;
    case 3:
        FileMeta localFileMeta2 = (FileMeta)paramMessage.obj;
        if (localFileMeta2 != null)
        {
        	// Stored so code 5 can later show its mode and kind counts in the cleanup toast.
        	activity.trashAdapter = localFileMeta2;
            // Cleaning is enabled when either count is positive. When both are zero, the healthy
            // message replaces the tile marking.
            if ((localFileMeta2.mode > 0) || (localFileMeta2.kind > 0))
            	this.activity.cleanButton.setEnabled(true);
            if ((localFileMeta2.mode != 0) || (localFileMeta2.kind != 0))
            {
            	// Tile is size over unitSize, truncated. A size of 2500 with 1000 per tile
            	// marks tile 2.
            	int i = (int)(localFileMeta2.size / activity.unitSize);
            	activity.tempDataImage.markState(i);
            	this.activity.resultScanText.setText(this.activity.getString(R.string.trach_file_folder_desc, new Object[] { Integer.valueOf(localFileMeta2.mode), Integer.valueOf(localFileMeta2.kind) }));
            }
            else
            {
            	this.activity.resultScanText.setText(R.string.congratulations_your_sdcard_is_health);
            }
        }
    	return;
    case 4:
        FileMeta localFileMeta1 = (FileMeta)paramMessage.obj;
        if (localFileMeta1 != null)
        {
            // Unlike code 3, this updates the tile and text without storing trashAdapter or
            // enabling the clean button.
            int j = (int)(localFileMeta1.size / activity.unitSize);
            activity.tempDataImage.markState(j);
            this.activity.resultScanText.setText(this.activity.getString(R.string.trach_file_folder_desc, new Object[] { Integer.valueOf(localFileMeta1.mode), Integer.valueOf(localFileMeta1.kind) }));
        }
    	return;
    case 5:
    	// The dialog is dismissed only if it exists and the activity is not finishing.
    	if ((!this.activity.isFinishing()) && (activity.deleteDialog != null))
        	this.activity.deleteDialog.dismiss();
        this.activity.cleanButton.setEnabled(false);
        this.activity.resultScanText.setText(R.string.congratulations_your_sdcard_is_health);
        if (activity.firstClean)
        {
        	activity.tempDataImage.showHighlight();
        	// The preference is written as false and committed, so the stored state records that
        	// the first clean has happened.
        	SharedPreferences.Editor localEditor = this.activity.prefs.edit();
        	localEditor.putBoolean("firstClean", false);
        	TempFileCleanActivity.clearFirstClean(activity);
        	
        	localEditor.commit();
        }
        else
        {
        	activity.tempDataImage.enableGrid();
        }
        // The toast uses counts from the last code 3 result and is skipped if none arrived.
        if (this.activity.trashAdapter != null)
        	Toast.makeText(this.activity.getBaseContext(), this.activity.getString(R.string.cleanup_for_you, new Object[] { Integer.valueOf(this.activity.trashAdapter.mode), Integer.valueOf(this.activity.trashAdapter.kind) }), Toast.LENGTH_SHORT).show();
        return;
    case 6:
    	if (paramMessage.obj != null)
        {
    		String curPath = (String)paramMessage.obj;
    		activity.deleteText.setText(curPath);
        }
    	return;
    case 7:
    	// obj must be a Long. Only an index at or past the tile count adds a tile;
    	// smaller values change nothing.
    	int i = (int)((Long)paramMessage.obj / activity.unitSize);
    	// Example: with unitSize 1000, three tiles and a value of 3500, index 3 adds one tile.
    	// Only one tile is added per message, even when the index jumps further.
    	if(i >= activity.tempDataImage.getStates().size())
    	{
    		activity.tempDataImage.addItem();
    	}
    	return;
  }
}
}
