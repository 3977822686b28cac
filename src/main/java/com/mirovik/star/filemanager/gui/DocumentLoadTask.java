/*
 * Runs on a worker thread and holds AppConstants.lock while fileList and documentCount are
 * rebuilt. Progress codes go to messageHandler, and code 2 goes to handler. onRefresh is the
 * cancel path: it drops pending codes 1 and 2 and sets cancelled. The cancelled flag skips the
 * whole run if set early, stops the cursor loop between rows, and suppresses the final update of
 * the application adapter's left value.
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
 * Background job that rebuilds DocumentActivity.fileList from fileDatabase, posts the sorted list to
 * handler and deletes records whose files no longer exist.
 */
final class DocumentLoadTask implements ImageJob {
    /**
     * Set by onRefresh; checked before the scan, on each cursor row and before the adapter's left
     * value is updated.
     */
    private boolean cancelled;
    final DocumentActivity activity;

    DocumentLoadTask(DocumentActivity documentActivity) {
        this.activity = documentActivity;
    }

    @Override
	public final void onRefresh() {
        this.activity.handler.removeMessages(1);
        this.activity.handler.removeMessages(2);
        cancelled = true;
    }

    @Override
	public final void run() {
        // Looper.prepare throws if the thread already has a Looper, so this run must start on a
        // thread without one.
        Looper.prepare();
        // A running media scan is cancelled before the database is read.
        if (MediaScanner.getInstance(activity.getBaseContext()).isRunning()) {
            MediaScanner.getInstance(activity.getBaseContext()).cancel();
        }
        if (!cancelled) {
            Cursor cursor = null;
            File file;
            try {
                // Taken inside try so the finally block unlocks it after the cursor and database
                // are closed.
                AppConstants.lock.lock();
                this.activity.fileList.clear();
                this.activity.fileDatabase.open();
                this.activity.documentCount = 0;
                cursor = this.activity.fileDatabase.queryDocuments();
                // Ids of records whose files no longer exist
                List<Long> mediaIds = new ArrayList<Long>();
                if(cursor != null) {
                    // messageHandler gets 11 for an empty result, and 10 before any rows are read.
                    if (cursor.getCount() == 0) {
                        HandlerUtil.sendEmptyMessage(this.activity.messageHandler, 11);
                    } else {
                        HandlerUtil.sendEmptyMessage(this.activity.messageHandler, 10);
                        while (cursor.moveToNext() && !cancelled) {
                            // Column 0 is the record id and column 1 the path; the id is also
                            // stored as the FileInfo's modified value.
                            long mediaId = cursor.getLong(0);
                            String filePath = cursor.getString(1);
                            file = new File(filePath);
                            FileInfo fileInfo;
                            if (file.exists()) {
                                int resourceId;
                                if (file.isFile()) {
                                    resourceId = FileUtil.getFileIconResId(file);
                                } else {
                                    resourceId = R.drawable.icon_folder;
                                }
                                fileInfo = new FileInfo(file, resourceId);
                                fileInfo.setOrder(DocumentActivity.documentTypeOf(file));
                                fileInfo.setModified(mediaId);
                                // Entries equal by FileInfo.equals are skipped, so documentCount
                                // counts distinct entries only.
                                if (!this.activity.fileList.contains(fileInfo)) {
                                    this.activity.documentCount++;
                                    this.activity.fileList.add(fileInfo);
                                }
                            } else {
                                mediaIds.add(Long.valueOf(mediaId));
                            }
                            // Sorting and posting happen on the last row only, so a cancel before
                            // that row sends no code 2.
                            if (cursor.isLast()) {
                                Collections.sort(this.activity.fileList, this.activity.fileComparator);
                                HandlerUtil.sendEmptyMessage(activity.handler, 2);
                            }
                        }
                    }
                }
                if (!mediaIds.isEmpty()) {
                    Iterator<Long> iterator = mediaIds.iterator();
                    while (iterator.hasNext()) {
                        long mediaId = iterator.next();
                        // Only positive ids are deleted, and the stored count is rewritten only
                        // when at least one missing file was found.
                        if (mediaId > 0L) {
                            this.activity.fileDatabase.deleteDocument(mediaId);
                        }
                    }
                    this.activity.fileDatabase.setDocumentsCount(this.activity.documentCount);
                }
            } catch (Exception e) {
                Log.e("DocumentActivity", "Exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                this.activity.fileDatabase.close();
                AppConstants.lock.unlock();
                // Runs even after an exception, but only for a run that was not cancelled.
                if (!cancelled && FileManagerApplication.getAdapter() != null) {
                    FileManagerApplication.getAdapter().setLeft(this.activity.documentCount);
                }
            }
        }
	}
}
