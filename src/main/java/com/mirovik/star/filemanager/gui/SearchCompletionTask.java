/*
 * Worker-thread job that adds the files checked in MainSearchActivity's adapter to the favorites
 * table, holding the shared AppConstants lock. For each file it looks up the path, inserts it when
 * absent, and counts new and existing entries. It then rereads the favorites to store the total
 * and pass it to the application adapter. Afterwards it posts 15 to close the processing dialog,
 * then 14 with a result code, then 13 to end multi-select.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Task that adds the selected files to the favorites and reports the result.
 * Called in a worker thread.
 */
public final class SearchCompletionTask implements Runnable {

    final MainSearchActivity activity;
    private boolean cancelled;

    /**
     * Constructor.
     * 
     * @param act
     *            the MainSearchActivity instance.
     */
    public SearchCompletionTask(final MainSearchActivity act) {
        this.activity = act;
    }

    /**
     * Cancel current task.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void run() {
        int successNumber = 0;
        int existsNumber = 0;
        ArrayList list = this.activity.adapter.getCheckedFiles();
        try {
            AppConstants.lock.lock();
            this.activity.database.open();
            for (Iterator localIterator= list.iterator(); localIterator.hasNext(); ) {
                FileInfo fileInfo = (FileInfo)localIterator.next();

                // Cancelling stops before the next file; files already inserted stay, and the
                // count refresh and messages still follow.
                if (this.cancelled) {
                    break;
                }

                if (fileInfo != null) {
                    Cursor cursor = this.activity.database.findFavoritesByPath(fileInfo.getFile().getAbsolutePath());
                    if (cursor != null) {
                        if (cursor.getCount() == 0) {
                            long id = this.activity.database.insertFavorite(fileInfo.getFile().getAbsolutePath());
                            // A failed insert is counted in neither total.
                            if (id > 0L)
                                successNumber++;
                        }
                        else {
                            existsNumber++;
                        }
                        cursor.close();
                    }
                }
            }

            Cursor cursor = this.activity.database.queryFavorites();
            if (cursor != null) {
                int count = cursor.getCount();
                // The total comes from a full reread, so it includes favorites added before this
                // run.
                this.activity.database.setFavoritesCount(count);
                if (FileManagerApplication.getAdapter() != null) {
                    FileManagerApplication.getAdapter().setSpacing(count);
                }
                cursor.close();
            }
            this.activity.database.close();
        }
        finally {
            // The unlock in finally releases the lock even when a database call throws; the
            // exception then propagates and the messages below are not sent.
            AppConstants.lock.unlock();
        }

        HandlerUtil.sendEmptyMessage(this.activity.handler, 15);
        // Example: 0 added and 2 already present sends arg 3; 0 added and 0 present sends no code
        // 14 at all.
        if (successNumber > 0)
            HandlerUtil.sendMessageWithArg(this.activity.handler, 14, 1);
        else if ((successNumber == 0) && (existsNumber == 1))
            HandlerUtil.sendMessageWithArg(this.activity.handler, 14, 2);
        else if ((successNumber == 0) && (existsNumber > 1)) {
            HandlerUtil.sendMessageWithArg(this.activity.handler, 14, 3);
        }

        HandlerUtil.sendEmptyMessage(this.activity.handler, 13);
    }
}
