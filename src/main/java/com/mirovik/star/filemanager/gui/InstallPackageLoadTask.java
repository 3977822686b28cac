/*
 * Worker-thread job that rebuilds InstallPackageActivity's package list from the database's apk
 * entries, holding the shared AppConstants lock. It clears the list and reads each id and path
 * row. A path that still exists becomes a FileInfo in the list, and the id of a missing one is
 * collected. On the last row it sorts the list and sends message 2 to listHandler, then deletes
 * the collected ids and updates the stored count. onRefresh drops pending list messages 1 and 2
 * and sets the cancel flag, which stops the row loop and the final adapter update.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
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

/**
 * Task that loads the install packages stored in the DB. Removes from
 * the DB any entries whose files were not found.
 * Called in a worker thread.
 */
final class InstallPackageLoadTask implements ImageJob {

    final InstallPackageActivity activity;
    private boolean cancelled;

    InstallPackageLoadTask(final InstallPackageActivity act) {
        activity = act;
    }

    @Override
    public final void onRefresh() {
        this.activity.listHandler.removeMessages(1);
        this.activity.listHandler.removeMessages(2);
        this.cancelled = true;
    }

    @Override
    public final void run() {
        // Looper.prepare gives this worker thread a Looper; it may run only once per thread, as a
        // second call on the same thread throws.
        Looper.prepare();
        
        if (MediaScanner.getInstance(this.activity.getBaseContext()).isRunning()) {
            MediaScanner.getInstance(this.activity.getBaseContext()).cancel();
        }

        if (!this.cancelled) {
            List deleted;
            try {
                AppConstants.lock.lock();
                this.activity.fileList.clear();
                this.activity.fileDatabase.open();                
                this.activity.packageCount = 0;

                final Cursor cursor = this.activity.fileDatabase.queryApkArchivers();
                deleted = new ArrayList();
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        // Checking the flag on each row lets onRefresh stop the loop between rows;
                        // rows already added stay in the list.
                        while (cursor.moveToNext() && !this.cancelled) {
                            final long id = cursor.getLong(0);
                            final String path = cursor.getString(1);

                            final File file = new File(path);
                            if (file.exists()) {
                                final FileInfo info = new FileInfo(
                                        file, file.isFile() ? FileUtil.getFileIconResId(file) : R.drawable.icon_folder);
                                // The database row id, not a file time, is passed to setModified.
                                info.setModified(id);
                                
                                // Rows that are duplicates by FileInfo.equals are added and
                                // counted once, so packageCount matches the list size.
                                if (!this.activity.fileList.contains(info)) {
                                    this.activity.packageCount++;
                                    this.activity.fileList.add(info);
                                }
                            } else {
                                deleted.add(id);
                            }

                            // Sorting and notifying only on the last row means listHandler hears
                            // once per load; a load cancelled earlier sends no list message.
                            if (cursor.isLast()) {
                                Collections.sort(this.activity.fileList, this.activity.fileComparator);
                                HandlerUtil
                                        .sendEmptyMessage(
                                                this.activity.listHandler, 2);
                            }
                        }
                    } else {
                        // An empty table sends message 11 to messageHandler, and no list message.
                        HandlerUtil
                                .sendEmptyMessage(
                                        this.activity.messageHandler,
                                        11);
                    }

                    if (!deleted.isEmpty()) {
                        for (Iterator localIterator= deleted.iterator(); localIterator.hasNext(); ) {
                            long location = ((Long)localIterator.next()).longValue();
                            if (location > 0L) {
                                this.activity.fileDatabase.deleteApkArchiver(location);
                            }
                        }

                        // The stored count is rewritten only when at least one missing entry was
                        // found.
                        this.activity.fileDatabase.setApksCount(this.activity.packageCount);
                    }

                    cursor.close();
                }
            } catch (final Exception e) {
                Log.e("InstallPackageActivity", "Exception", e);
            } finally {
                // finally closes the database and releases the lock even after an exception, so
                // other holders of the lock are not blocked.
                this.activity.fileDatabase.close();
                AppConstants.lock.unlock();
                // A cancelled load leaves the application adapter's top value untouched.
                if (!this.cancelled) {
                    if (FileManagerApplication.getAdapter() != null) {
                        FileManagerApplication.getAdapter().setTop(this.activity.packageCount);                        
                    }
                }
            }
        }
    }
}
