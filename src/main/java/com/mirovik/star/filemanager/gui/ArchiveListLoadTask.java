/*
 * Rebuilds activity.fileList from the archive records stored in fileDatabase, on a background
 * thread. It first cancels a running MediaScanner, then holds AppConstants.lock for the whole
 * database pass. Records whose paths exist become FileInfo rows; the modified keys of missing ones
 * are collected and deleted afterwards. The total is finally pushed to the application adapter
 * through setRight unless the task was cancelled.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ArchiveListLoadTask implements ImageJob {
    /**
     * Raised by onRefresh and checked before the database work starts and at each row.
     */
    private boolean        cancelled;

    final ArchiveActivity  activity;

    ArchiveListLoadTask(ArchiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        // Pending "list ready" messages are removed so a cancelled load cannot still refresh the
        // list.
        this.activity.handler.removeMessages(2);
        this.activity.handler.removeMessages(3);

        this.cancelled = true;
    }

    @Override
    public final void run() {
        // A thread can prepare a Looper only once, so run must execute on a thread without one.
        // The exception from a repeat call escapes before the lock is taken.
        Looper.prepare();
        if (MediaScanner.getInstance(this.activity.getBaseContext()).isRunning())
            MediaScanner.getInstance(this.activity.getBaseContext()).cancel();

        // This return comes before the try, so the finally does not run and the lock is never
        // touched.
        if (this.cancelled == true)
            return;

        Cursor cursor = null;
        try {
            AppConstants.lock.lock();

            if (this.activity.fileList != null)
                this.activity.fileList.clear();

            this.activity.fileDatabase.open();
            // count restarts at zero for every run and is shared with the activity, which may read
            // it while this thread updates it.
            this.activity.count = 0;

            cursor = this.activity.fileDatabase.queryArchivers();

            List<Long> reserved = new ArrayList<Long>();

            if (cursor != null) {
                if (cursor.getCount() == 0)
                    HandlerUtil.sendEmptyMessage(this.activity.messageHandler, 11);
                else {
                    while (cursor.moveToNext()) {
                        if (this.cancelled == true)
                            break;

                        // Column 0 is read as the modified value, which is also the key later
                        // passed to deleteArchiver; column 1 is read as the path.
                        long modified = cursor.getLong(0);
                        String path = cursor.getString(1);

                        File file = new File(path);
                        if (file.exists()) {
                            boolean isFile = file.isFile();
                            FileInfo fileInfo = new FileInfo(file, isFile ? FileUtil.getFileIconResId(file) : R.drawable.icon_folder);
                            fileInfo.setModified(modified);
                            fileInfo.setOrder(ArchiveActivity.detectArchiveType(file));
                            // Duplicates, as judged by FileInfo.equals, are added and counted
                            // once.
                            if (!this.activity.fileList.contains(fileInfo)) {
                                this.activity.count += 1;
                                this.activity.fileList.add(fileInfo);
                            }
                        } else
                            reserved.add(Long.valueOf(modified));

                        // The sort and message 3 happen only on the last row. If all rows were
                        // missing, message 3 is still sent with an empty list. If a cancel breaks
                        // the loop earlier, no message is sent.
                        if (cursor.isLast()) {
                            Collections.sort(this.activity.fileList, this.activity.fileComparator);
                            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
                        }
                    }
                }
            }

            // Drop stored records whose files no longer exist
            if (!reserved.isEmpty()) {
                // Only positive values are removed. setArchivesCount runs only when at least one
                // row was pruned.
                for (Iterator<Long> iterator = reserved.iterator(); iterator.hasNext();) {
                    long modified = iterator.next().longValue();
                    // Keys of zero or below are skipped.
                    if (modified > 0)
                        this.activity.fileDatabase.deleteArchiver(modified);
                }

                // The stored total is rewritten only after pruning, using the count of existing
                // files from this pass.
                this.activity.fileDatabase.setArchivesCount(this.activity.count);
            }

            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            Log.e("ArchiveActivity", "Exception", e);
        } finally {
            // The database is closed and the lock released even after an exception. count then
            // holds whatever was reached before the failure.
            this.activity.fileDatabase.close();

            AppConstants.lock.unlock();
            if (!this.cancelled)
                if (this.activity.application.getAdapter() != null)
                    this.activity.application.getAdapter().setRight(this.activity.count);
        }
    }
}
