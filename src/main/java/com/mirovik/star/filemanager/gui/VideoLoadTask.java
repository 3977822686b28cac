/*
 * Builds activity.fileList for videos in two passes that share count and the list. The first pass
 * reads the media store, and the second reads videos recorded in fileDatabase, skipping ones
 * already listed. Each pass sorts and posts message 2 to handler on its last row, and
 * messageHandler receives 10 or 11 about stored records. Records whose files are gone are deleted
 * afterwards. The finally releases AppConstants.lock and, unless cancelled, pushes count to the
 * application adapter via setPaddingTop.
 */
package com.mirovik.star.filemanager.gui;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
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

final class VideoLoadTask implements ImageJob {
    /**
     * Raised by onRefresh and checked after the lock is taken and at every row of both passes.
     */
    private boolean      cancelled;

    final VideoActivity activity;

    VideoLoadTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        // Queued list-update messages are dropped so a cancelled load does not redraw the list.
        this.activity.handler.removeMessages(1);
        this.activity.handler.removeMessages(2);

        this.cancelled = true;
    }

    @Override
    public final void run() {
        try {
            // Must run on a thread that has no Looper yet; preparing twice on one thread throws,
            // which the catch below logs.
            Looper.prepare();

            if (MediaScanner.getInstance(this.activity.getBaseContext()).isRunning())
                MediaScanner.getInstance(this.activity.getBaseContext()).cancel();

            // The shared lock is taken before the cancelled return, so finally always releases a
            // lock this thread holds; the database is opened before the media-store count is stored.
            AppConstants.lock.lock();
            // This return happens inside the try, so the finally still unlocks. Because cancelled
            // is true, the adapter is not updated.
            if (this.cancelled == true)
                return;

            this.activity.fileDatabase.open();
            this.activity.fileList.clear();
            this.activity.count = 0;

            // No selection or sort order is given, so every video row in external storage is
            // returned.
            Cursor cursor = this.activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.activity.queryColumns, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        if (this.cancelled == true)
                            break;

                        // Column order follows activity.queryColumns: index 0 is read as the
                        // modified value and index 1 as the path.
                        long modified = cursor.getLong(0);
                        String path = cursor.getString(1);

                        File file = new File(path);
                        if (file.exists()) {
                            // Zero-length files are skipped only in this media-store pass; the
                            // database pass does not check length.
                            if (file.length() > 0) {
                                boolean isFile = file.isFile();
                                FileInfo fileInfo = new FileInfo(file, isFile ? FileUtil.getFileIconResId(file) : R.drawable.icon_folder);
                                fileInfo.setModified(modified);
                                // The order value comes from getVideoType and is presumably used
                                // by fileComparator.
                                fileInfo.setOrder(VideoActivity.getVideoType(file));
                                if (!this.activity.fileList.contains(fileInfo)) {
                                    this.activity.count += 1;
                                    this.activity.fileList.add(fileInfo);
                                }
                            }
                        }

                        // Sorting on the last row lets the handler show the media-store results
                        // before the database pass starts.
                        if (cursor.isLast()) {
                            Collections.sort(this.activity.fileList, this.activity.fileComparator);
                            HandlerUtil.sendEmptyMessage(this.activity.handler, 2);
                        }
                    }

                    // The stored video count is set to the media-store total, even when a cancel
                    // cut the loop short.
                    this.activity.fileDatabase.setVideoCount(this.activity.count);
                    cursor.close();
                } else
                    HandlerUtil.sendEmptyMessage(this.activity.messageHandler, 11);
            }

            List<Long> pendingRemoved = new ArrayList<Long>();

            // cursor is reused for the second query, and the list and count carry over. For
            // example, 3 media-store videos plus 2 new stored paths give count = 5.
            cursor = this.activity.fileDatabase.queryVideos();
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    // "List is empty" only when the media-store pass listed no video either.
                    if (this.activity.count == 0)
                        HandlerUtil.sendEmptyMessage(this.activity.messageHandler, 11);
                } else {
                    // Message 10 is sent before any stored row is read, as soon as the database
                    // has at least one record.
                    HandlerUtil.sendEmptyMessage(this.activity.messageHandler, 10);

                    while (cursor.moveToNext()) {
                        if (this.cancelled == true)
                            break;

                        long modified = cursor.getLong(0);
                        String path = cursor.getString(1);

                        File file = new File(path);
                        if (file.exists()) {
                            boolean isFile = file.isFile();
                            FileInfo fileInfo = new FileInfo(file, isFile ? FileUtil.getFileIconResId(file) : R.drawable.icon_folder);
                            fileInfo.setModified(modified);
                            fileInfo.setOrder(VideoActivity.getVideoType(file));
                            // Only stored paths not already found in the media store add to count.
                            if (!this.activity.fileList.contains(fileInfo)) {
                                this.activity.count += 1;
                                this.activity.fileList.add(fileInfo);
                            }
                        } else
                            pendingRemoved.add(Long.valueOf(modified));

                        // The merged list is sorted again and message 2 is sent a second time.
                        if (cursor.isLast()) {
                            Collections.sort(this.activity.fileList, this.activity.fileComparator);
                            HandlerUtil.sendEmptyMessage(this.activity.handler, 2);
                        }
                    }
                }
            }

            // Drop stored records whose files no longer exist
            if (!pendingRemoved.isEmpty()) {
                for (Iterator<Long> iterator = pendingRemoved.iterator(); iterator.hasNext();) {
                    long modified = iterator.next().longValue();
                    // Only positive values are passed to deleteVideo. setVideoCount runs only when at
                    // least one row was queued.
                    if (modified > 0)
                        this.activity.fileDatabase.deleteVideo(modified);
                }

                // The stored count is overwritten with the total from both passes, but only when
                // some record was queued for deletion.
                this.activity.fileDatabase.setVideoCount(this.activity.count);
            }
            if (cursor != null)
                cursor.close();
            this.activity.fileDatabase.close();
        }
        catch (Exception e) {
            Log.e("VideoActivity", "Exception", e);
        } finally {
            AppConstants.lock.unlock();
            // The adapter gets the count only when no cancel happened. After an exception, that is
            // the partial count reached before it.
            if (!this.cancelled)
                if (this.activity.application.getAdapter() != null)
                    this.activity.application.getAdapter().setPaddingTop(this.activity.count);
        }
    }
}
