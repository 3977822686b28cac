/*
 * Background job that builds one folder's grid thumbnail. run gathers image FileInfos for itemId,
 * taking them from the shared thumbnailCache when present or else from an ImageUtil query plus
 * images in the folder path, and caches that list. buildThumbnail then draws up to four images
 * into quadrants of one bitmap, stores it in the loader's cache under the cell id, and posts a
 * ThumbnailDisplayTask to the UI thread. Staleness is checked at the start and before posting, so
 * work for a reused view stops early.
 */
package com.mirovik.star.filemanager.task;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.ImageUtil;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ThumbnailTask implements Runnable {

    final ThumbnailLoader loader;

    /**
     * Cell id: the key for the bitmap cache and the value compared in isStale.
     */
    private String path;

    private long itemId;

    private ImageView view;

    String label;

    int count;

    TextView labelView;

    private Bitmap result;

    private String folder;

    public ThumbnailTask(ThumbnailLoader loader, long id, String thumbnailCellId,
        ImageView imageView, String dirName, int count, String thumbnailCellPath, TextView textView) {
        super();
        this.loader = loader;
        this.result = null;
        this.folder = null;
        this.folder = thumbnailCellPath;
        this.itemId = id;
        this.path = thumbnailCellId;
        this.view = imageView;
        this.label = dirName;
        this.count = count;
        this.labelView = textView;
    }

    /**
     * Loads each image at cellOffset square and draws it into the next free quadrant; j counts
     * only drawn images, so a failed load leaves no gap and the loop stops after four. With
     * cellOffset 38 the origins are (2,0), (41,0), (2,39) and (41,39).
     */
    private void buildThumbnail(List itemList) {
        Bitmap bitmap = Bitmap.createBitmap(this.loader.thumbSize, this.loader.thumbSize,
            Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);
        int size = itemList.size();
        int i = 0;
        int j = 0;
        for (; i < size; i++) {
            FileInfo fileInfo = (FileInfo) itemList.get(i);
            Bitmap thumbnail = ImageUtil.loadThumbnail((Activity) this.view.getContext(),
                fileInfo.getModified(), fileInfo.getFile().getAbsolutePath(), this.loader.cellOffset,
                this.loader.cellOffset);
            if (thumbnail != null && !thumbnail.isRecycled()) {
                // rotate image
                if (fileInfo.getLevel() > 0) {
                    // Level holds the degrees from the query's rotation column; only positive
                    // values rotate.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(fileInfo.getLevel());
                    thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                        thumbnail.getHeight(), matrix, true);
                }
                // draw into one of the four quadrants
                switch (j) {
                    case 0: {
                        canvas.drawBitmap(thumbnail, 2, 0, null);
                        break;
                    }
                    case 1: {
                        canvas.drawBitmap(thumbnail, this.loader.cellOffset + 3, 0, null);
                        break;
                    }
                    case 2: {
                        canvas.drawBitmap(thumbnail, 2, this.loader.cellOffset + 1, null);
                        break;
                    }
                    case 3: {
                        canvas.drawBitmap(thumbnail, this.loader.cellOffset + 3,
                            this.loader.cellOffset + 1, null);
                        break;
                    }
                }
                j++;
            }
            if (j >= 4) break;
        }
        this.result = bitmap;
        if (this.result == null) {
            this.result = this.loader.placeholder;
        }
        // Cached even if the view has moved on, so a later display of this cell hits the cache.
        this.loader.cache.putBitmap(this.path, this.result);

        if (this.isStale()) {
            return;
        }
        ThumbnailDisplayTask display = new ThumbnailDisplayTask(this, this.result, this.view);
        Activity activity = (Activity) this.view.getContext();
        activity.runOnUiThread(display);
    }

    /**
     * Returns a new list holding the cached entries for itemId, so buildThumbnail works on its own
     * list rather than the shared one.
     */
    private List loadCachedItems() {
        List cellFileList = new ArrayList();
        if (cellFileList.isEmpty()) {
            int i = 0;
            final List thumbnailCell = (List) ThumbnailLoader.thumbnailCache.get(this.itemId);
            for (FileInfo fileInfo : (List<FileInfo>) thumbnailCell) {
                if (!thumbnailCell.contains(fileInfo)) {
                    thumbnailCell.add(fileInfo);
                }
                i++;
                if (i >= 8) {
                    break;
                }
            }
            cellFileList.addAll(thumbnailCell);
        }
        return cellFileList;
    }

    /**
     * Stale when the view has no tag or is tagged with another cell id, as happens once a recycled
     * view is bound to a different cell.
     */
    final boolean isStale() {
        final String dirPath = (String) this.loader.viewTags.get(this.view);
        return dirPath == null || !dirPath.equals(this.path);
    }

    @Override
    public void run() {
        // Skips all work if the view was rebound before this job started.
        if (this.isStale()) {
            return;
        }
        if (!ThumbnailLoader.thumbnailCache.containsKey(this.itemId)) {
            ArrayList folderList = new ArrayList();
            final Cursor cursor = ImageUtil.queryImages(this.view.getContext(), this.itemId);
            if (cursor != null) {
                // added is checked before it is incremented, so the query supplies at most five
                // distinct entries; the folder scan then fills up to five overall, or adds one
                // more when the query alone gave five.
                int added = 0;
                while (cursor.moveToNext()) {
                    // Columns 0, 1 and 3 give row id, path and rotation; the id is stored via
                    // setModified and later passed to loadThumbnail.
                    long id = cursor.getLong(0);
                    String filePath = cursor.getString(1);
                    int rotation = cursor.getInt(3);
                    if (!Strings.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // Rows whose file no longer exists are skipped and don't count toward the
                        // limit.
                        if (!file.exists()) {
                            continue;
                        }
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setLevel(rotation);
                        fileInfo.setFile(file);
                        fileInfo.setModified(id);
                        // Duplicates, as judged by FileInfo.equals, are neither added nor counted.
                        if (!folderList.contains(fileInfo)) {
                            folderList.add(fileInfo);
                            if (added >= 4) {
                                break;
                            }
                            added++;
                        }
                    }
                }
                cursor.close();
                // The folder scan runs only when the query returned a cursor; zero-length images
                // are ignored.
                if (!Strings.isEmpty(this.folder)) {
                    File folder = new File(this.folder);
                    if (folder.exists()) {
                        final File[] files = folder.listFiles(new ImageFileFilter());
                        if (files != null) {
                            File file = null;
                            for (int i = 0, length = files.length; i < length; i++) {
                                file = files[i];
                                if (file.length() > 0) {
                                    FileInfo fileInfo = new FileInfo();
                                    fileInfo.setFile(file);
                                    if (!folderList.contains(fileInfo)) {
                                        folderList.add(fileInfo);
                                        if (added >= 4) {
                                            break;
                                        }
                                        added++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // data not existed
            ThumbnailLoader.thumbnailCache.put(this.itemId, folderList);
            // An empty list is cached as well, so later runs for this item skip the query and draw
            // an empty grid.
            buildThumbnail(folderList);
        }
        else { // data existed
            List tempList = loadCachedItems();
            buildThumbnail(tempList);
        }
    }

}
