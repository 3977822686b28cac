/*
 * Callback for a scan that groups storage by category: per-category counts, per-category byte
 * totals, items added or updated, and completion.
 */
package com.mirovik.star.filemanager.task;

import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;

public interface ScanProgressListener {

    public void onStatsChanged(int texts, int apks, int archives, int images,
                               int videos, int audios, int others, int total, int files);

    public void onTotalsChanged(long textsLength, long apksLength,
                                long archivesLength, long imagesLength, long videosLength,
                                long audiosLength);

    public void onItemAdded(StorageStats item);

    public void onItemUpdated(LayoutSpacing item);

    public void onFinished();
}
