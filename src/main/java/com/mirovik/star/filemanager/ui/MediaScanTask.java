/*
 * Holds AppConstants.lock around every fileDatabase call, so open, the lookups and inserts, the
 * recount and close run as one block. The counts of new and already stored items decide which
 * outcome, if any, is sent as message 14 after the lock is released. cancel stops the loop before
 * the next item, but the recount and all messages still follow.
 */
package com.mirovik.star.filemanager.ui;

import android.database.Cursor;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.util.ArrayList;

/**
 * Adds each checked item to the favorites of fileDatabase, then reports through messageHandler. Message 15
 * closes the progress dialog, 14 carries the outcome and 13 resets the bottom bars.
 */
public final class MediaScanTask implements Runnable {

    final BaseActivity activity;

    /**
     * Set by cancel and read before each item.
     */
    private boolean cancelled;

    public MediaScanTask(BaseActivity activity) {
        this.activity = activity;
    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        int existCount = 0;
        int newCount = 0;
        ArrayList<FileInfo> items = activity.fileAdapter.getCheckedFiles();
        try {
            // The lock is taken first and released in finally, so it is freed even if a database
            // call throws.
            AppConstants.lock.lock();
            activity.fileDatabase.open();
            for (FileInfo fileInfo : items) {
                if (cancelled) {
                    break;
                } else if (fileInfo != null) {
                    Cursor cursor = activity.fileDatabase.findFavoritesByPath(fileInfo.getFile().getAbsolutePath());
                    if (cursor != null) {
                        // An item with no row counts as new once insertFavorite adds it. An
                        // item that already has a row counts as existing.
                        if (cursor.getCount() == 0) {
                            // Only a positive return from insertFavorite counts as new, so a
                            // failed insert adds to neither count.
                            if (activity.fileDatabase.insertFavorite(fileInfo.getFile().getAbsolutePath()) > 0) {
                                newCount++;
                            }
                        } else {
                            existCount++;
                        }
                        cursor.close();
                    }
                }
            }
            // Recounting all favorites after the inserts gives the new total, which is stored with
            // setFavoritesCount and passed to the adapter's setSpacing when an adapter exists.
            Cursor cur = activity.fileDatabase.queryFavorites();
            if (cur != null) {
                int count = cur.getCount();
                activity.fileDatabase.setFavoritesCount(count);
                if (activity.application.getAdapter() != null) {
                    activity.application.getAdapter().setSpacing(count);
                }
                cur.close();
            }
            activity.fileDatabase.close();
        } finally {
            AppConstants.lock.unlock();
        }
        // Messages are sent only after unlock, and 15 comes first so the progress dialog closes
        // before any toast.
        HandlerUtil.sendEmptyMessage(activity.messageHandler, 15);
        // Any new item wins. For example, 3 checked with 1 new and 2 stored sends 1. None new with
        // 1 stored sends 2, and with 2 or more stored it sends 3. No new and none stored, as with
        // an empty selection, sends no 14.
        if (newCount > 0) {
            HandlerUtil.sendMessageWithArg(activity.messageHandler, 14, 1);
        } else if (newCount == 0 && existCount == 1) {
            HandlerUtil.sendMessageWithArg(activity.messageHandler, 14, 2);
        } else if (newCount == 0 && existCount > 1) {
            HandlerUtil.sendMessageWithArg(activity.messageHandler, 14, 3);
        }
        HandlerUtil.sendEmptyMessage(activity.messageHandler, 13);
    }
}
