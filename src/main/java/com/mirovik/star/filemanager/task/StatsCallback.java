/*
 * Receives storage statistics as a StorageStats object, and six per-category size totals.
 */
package com.mirovik.star.filemanager.task;

import com.mirovik.star.filemanager.adapter.StorageStats;

public interface StatsCallback {

    public void onStatsReady(StorageStats stats);

    public void onSizesUpdated(long docSize, long appSize, long archiveSize, long imageSize,
        long videoSize, long audioSize);

}
