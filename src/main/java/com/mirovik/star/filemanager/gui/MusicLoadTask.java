/*
 * Loads audio files from the media store on a worker thread and fills MusicActivity's shared
 * fileList and musicCount. A running MediaScanner is cancelled first. Rows are read until the last
 * row or until onRefresh sets cancelled. After the last row the list is sorted with the activity's
 * comparator and MusicHandler gets message 2. The final count is always passed to the application
 * adapter through setPaddingLeft.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.Collections;

/**
 * Background job that reads audio rows into fileList. messageHandler gets 11 for no rows and 10
 * before reading. handler gets 2 after the last row.
 */
final class MusicLoadTask implements ImageJob {

	/**
	 * Drops queued messages 1 and 2 and sets cancelled, so the read loop stops at its next row.
	 */
	final public void onRefresh() {
		musicActivity.handler.removeMessages(1);
		musicActivity.handler.removeMessages(2);
		cancelled = true;
	}

	final public void run() {
		Looper.prepare();
		// A running MediaScanner is cancelled before the query starts.
		if (MediaScanner.getInstance(musicActivity.getBaseContext()).isRunning()) {
			MediaScanner mediascanner = MediaScanner.getInstance(musicActivity.getBaseContext());
			mediascanner.cancel();
		}
		try {
			if (!cancelled) {
				// The list and count are reset before the query, so each load starts from empty.
				musicActivity.fileList.clear();
				musicActivity.musicCount = 0;
				Cursor cursor = musicActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicActivity.projection, null, null, null);
				if (cursor != null) {
					// With no rows, the job sends 11 and returns; the finally block still sets the
					// padding to 0 when not cancelled.
					if (cursor.getCount() == 0) {
						cursor.close();
						HandlerUtil.sendEmptyMessage(musicActivity.messageHandler, 11);
						return;
					}
					HandlerUtil.sendEmptyMessage(musicActivity.messageHandler, 10);
					// Cancellation is checked before each row.
					while (cursor.moveToNext() && !cancelled) {
						long l = cursor.getLong(0);
						String s = cursor.getString(1);
						String s1 = cursor.getString(2);
						String s2 = cursor.getString(3);
						cursor.getInt(4);
						// Builds the title from the second and third text columns: "A" and "B"
						// give "A - B", an empty second column gives "A", and a null first column
						// with "B" gives " - B".
						if (Strings.isEmpty(s1))
							s1 = "";
						if (!Strings.isEmpty(s2))
							s2 = (new StringBuilder(s1)).append(" - ").append(s2).toString();
						else
							s2 = s1;
						File file = new File(s);
						// Missing or zero-length files are skipped, but their rows still count
						// toward the cursor's last-row test.
						if (file.exists() && file.length() > 0L) {
							FileInfo fileinfo = new FileInfo(file, file.isFile() ? FileUtil.getFileIconResId(file)
									: R.drawable.icon_folder);
							fileinfo.setModified(l);
							fileinfo.setTitle(s2);
							fileinfo.setOrder(MusicActivity.getMusicFileType(file));
							// An entry equal to one already listed is not added again, so
							// musicCount counts only distinct entries.
							if (!musicActivity.fileList.contains(fileinfo)) {
								musicActivity.musicCount++;
								musicActivity.fileList.add(fileinfo);
							}
						}
						// Sorting and message 2 happen only on the last row, so a load cancelled
						// earlier never sends message 2.
						if (cursor.isLast()) {
							Collections.sort(musicActivity.fileList, musicActivity.fileComparator);
							HandlerUtil.sendEmptyMessage(musicActivity.handler, 2);
						}
					}
					// Passes the number of listed files to the adapter once the rows are read.
					FileManagerApplication.getAdapter().setPaddingLeft(musicActivity.musicCount);
					cursor.close();
				}
			}
		}
		catch (Exception exception) {
			// Errors are logged and the job ends without message 2.
			Log.e("MusicActivity", "Exception", exception);
		}
		finally {
			// Runs even after an exception, so the adapter still gets the count reached so far
			// unless the job was cancelled.
			if (!cancelled && musicActivity.application.getAdapter() != null)
				musicActivity.application.getAdapter().setPaddingLeft(musicActivity.musicCount);
		}
	}

	private boolean cancelled;
	final MusicActivity musicActivity;

	MusicLoadTask(MusicActivity musicactivity) {
		this.musicActivity = musicactivity;
	}
}
