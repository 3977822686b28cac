/*
 * Deletes a list of FileInfo items as a Runnable and keeps the app's category statistics in step.
 * run walks the items. It removes each file directly, or empties a directory through
 * deleteRecursive before deleting it, and reports every removed path to the DeleteCallback. For
 * each deleted file, recordDeleted drops its records from FileDatabase or MediaStore by extension
 * and lowers per-category count and size deltas held in fields. After the loop, run adds those
 * deltas to the shared adapters from FileManagerApplication, recounts six download and bluetooth
 * folders, saves the totals through FileDatabase, and reports the failure count. onRefresh sets a
 * flag that stops the walk at its next check.
 */
package com.mirovik.star.filemanager.task;

import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeleteRunnable
    implements
        RefreshListener,
        Runnable
{

    private final String tag = "DeleteRunnable";

    /**
     * Raw list expected to hold FileInfo elements; run casts each one and skips nulls.
     */
    private ArrayList items;

    private DeleteCallback listener;

    /**
     * Opened at the start of run and closed near its end; recordDeleted and the statistics update
     * use it in between.
     */
    private FileDatabase progressReporter;

    private FileManagerApplication app;

    /**
     * Set by onRefresh and read before each item and child in run and deleteRecursive; no code
     * here clears it, so a cancelled instance stays cancelled.
     */
    private boolean cancelled;

    /**
     * Per-category count deltas start at zero and only decrease, one step per deleted file whose
     * record was removed; run adds them to the shared adapter totals.
     */
    private int videoCount;

    private int apkCount;

    private int archiveCount;

    private int documentCount;

    private int imageCount;

    private int audioCount;

    /**
     * Lowered once per deleted file whose favorite row is removed, whatever the file type.
     */
    private int extraCount;

    /**
     * Size deltas follow the same rule, lowered by the length read before deletion; e.g. deleting
     * a 3000-byte zip that has a database row leaves archiveSize at -3000.
     */
    private long videoSize;

    private long apkSize;

    private long archiveSize;

    private long documentSize;

    private long imageSize;

    private long audioSize;

    /**
     * Matches a single quote; recordDeleted skips such paths because the MediaStore selections
     * below wrap the path in single quotes.
     */
    private Pattern quotePattern = Pattern.compile("'");

    private Matcher quoteMatcher;

    /**
     * These six folders are only listed in run, where their entry counts are summed after the
     * deletions.
     */
    private File downloadDir;

    private File bluetoothDir;

    private File bluetoothDir2;

    private File internalBluetoothDir;

    private File sdcard2Download;

    private File internalDownload;

    /**
     * Incremented for each failed delete in run and reset to zero whenever a directory is removed,
     * whether a top-level item in run or any folder in deleteRecursive. onProgress therefore gets
     * the failures counted since the last reset.
     */
    int failCount = 0;

    /**
     * Stores collaborators and resolves the folders counted later; none of these folders is
     * created here.
     */
    public DeleteRunnable(ArrayList items, DeleteCallback listener,
        FileDatabase progressReporter, FileManagerApplication app) {
        this.items = items;
        this.listener = listener;
        this.progressReporter = progressReporter;
        this.app = app;
        // API levels above 7 ask Environment for the public download folder; older ones probe
        // /mnt/sdcard, falling back to the lowercase name when Download is absent.
        if (Build.VERSION.SDK_INT > 7) {
            this.downloadDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        else {
            this.downloadDir = new File("/mnt/sdcard", "Download");
            if (!this.downloadDir.exists()) {
                this.downloadDir = new File("/mnt/sdcard", "download");
            }
        }
        this.bluetoothDir = new File("/mnt/sdcard", "bluetooth");
        this.bluetoothDir2 = new File("/mnt/sdcard2", "bluetooth");
        this.internalBluetoothDir = new File("/mnt/internal_sd", "bluetooth");
        this.sdcard2Download = new File("/mnt/sdcard2", "Download");
        this.internalDownload = new File("/mnt/internal_sd", "Download");
        // Same capitalization fallback for the second card; the internal_sd download folder is not
        // probed.
        if (!this.sdcard2Download.exists()) {
            this.sdcard2Download = new File("/mnt/sdcard2", "download");
        }
    }

    /**
     * Removes the records of a deleted file and updates the counters.
     */
    private void recordDeleted(File file, long length) {
        // Called only after the file was deleted, with its length read before. Nothing is changed
        // when the path contains a quote.
        quoteMatcher = quotePattern.matcher(file.getAbsolutePath());
        if (!quoteMatcher.find()) {
            // Lowercased so extension matching ignores case; each regex needs at least one
            // character before the dot, so a file named .zip matches no branch and only the
            // favorite lookup below applies.
            final String fileName = file.getName().toLowerCase();
            // Branches are exclusive and tried in order: archives, APKs and documents are removed
            // from FileDatabase, images and audio from MediaStore, and a counter drops only when a
            // record was actually removed.
            if (fileName.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
                long archiveFileSize = length;
                // delete database
                if (progressReporter.deleteArchiverByPath(file.getAbsolutePath()) > 0) {
                    archiveCount--;
                    archiveSize -= archiveFileSize;
                }
            }
            else if (fileName.matches("^.+\\.(apk)$")) {
                long apkFileSize = length;
                // delete database
                if (progressReporter.deleteApkArchiverByPath(file.getAbsolutePath()) > 0) {
                    apkCount--;
                    apkSize -= apkFileSize;
                }
            }
            else if (fileName.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$")) {
                long documentFileSize = length;
                // delete database
                if (progressReporter.deleteDocumentByPath(file.getAbsolutePath()) > 0) {
                    documentCount--;
                    documentSize -= documentFileSize;
                }
            }
            else if (fileName.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$")) {
                long imageFileSize = length;
                // The selection matches the DATA column exactly against the absolute path; the
                // returned row count decides whether the image counters change.
                int result = app
                    .getBaseContext()
                    .getContentResolver()
                    .delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "='" + file.getAbsolutePath() + "'",
                        null);
                if (result > 0) {
                    imageCount--;
                    imageSize -= imageFileSize;
                }
            }
            else if (fileName
                .matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
                long audioFileSize = length;
                int result = app
                    .getBaseContext()
                    .getContentResolver()
                    .delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "='" + file.getAbsolutePath() + "'",
                        null);
                if (result > 0) {
                    audioCount--;
                    audioSize -= audioFileSize;
                }
            }
            else if (fileName.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
                long videoFileSize = length;
                final int result = app
                    .getBaseContext()
                    .getContentResolver()
                    .delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "='" + file.getAbsolutePath() + "'",
                        null);
                if (result > 0) {
                    videoCount--;
                    videoSize -= videoFileSize;
                }
                // Video records may exist in both MediaStore and FileDatabase, but the counters
                // drop only once; e.g. rows in both give result 1 and a database count above zero,
                // and the inner check prevents a second decrement.
                if (progressReporter.deleteVideoByPath(file.getAbsolutePath()) > 0) {
                    if (result <= 0) {
                        videoCount--;
                        videoSize -= videoFileSize;
                    }
                }
            }
            // Runs for every name, matched or not, so any deleted file also loses its favorite
            // entry.
            if (progressReporter.deleteFavoriteByPath(file.getAbsolutePath()) > 0) {
                extraCount--;
            }
        }
    }

    /**
     * Deletes a file, or a directory with all of its contents.
     */
    private void deleteRecursive(File fileOrDirectory) {
        // A null argument or a set cancel flag ends this branch of the walk, and the folder may
        // remain on disk.
        if (fileOrDirectory == null || this.cancelled) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null when the directory can't be read; in that case neither its
            // children nor the folder itself are deleted here.
            final File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (this.cancelled) {
                        return;
                    }
                    if (child == null) {
                        continue;
                    }
                    if (child.isDirectory()) {
                        deleteRecursive(child);
                        // The recursive call already deletes the subfolder on success, so exists()
                        // is false and the second delete runs only when that attempt failed;
                        // failures here are not added to failCount.
                        if (!child.exists() || child.delete()) {
                            if (listener != null) {
                                listener.onFileDeleted(child.getAbsolutePath());
                            }
                        }
                    }
                    else {
                        // Length is read before deleting because a removed file reports 0, and
                        // recordDeleted needs the real size.
                        long length = child.length();
                        if (child.delete()) {
                            recordDeleted(child, length);
                            if (listener != null) {
                                listener.onFileDeleted(child.getAbsolutePath());
                            }
                        }
                    }
                }
                // delete current folder
                if (fileOrDirectory.delete()) {
                    // No onFileDeleted is sent for this folder here; the caller checks whether it
                    // still exists and reports it.
                    this.failCount = 0;
                }
            }
        }
        else {
            // Plain-file case: reads the length, deletes, records, then notifies, in the same
            // order as for children.
            long length = fileOrDirectory.length();
            if (fileOrDirectory.delete()) {
                recordDeleted(fileOrDirectory, length);
                if (listener != null) {
                    listener.onFileDeleted(fileOrDirectory.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Any exception from the walk or the statistics step is caught and logged, so none escapes
        // to the thread running this.
        try {
        if (items != null) {
            this.progressReporter.open();
            FileInfo info = null;

            for (int i = 0, size = items.size(); i < size; i++) {
                info = (FileInfo) items.get(i);
                // Items already gone are skipped without a callback or a failure count.
                if (info == null || info.getFile() == null || !info.getFile().exists()) {
                    continue;
                }
                // Returning here skips the statistics update, close and onProgress, so the
                // listener gets no final call after a cancel.
                if (this.cancelled) {
                    return;
                }

                // A top-level directory has its direct children handled here, with subfolders
                // passed to deleteRecursive and files deleted directly, each reported with
                // onFileDeleted. The directory is then deleted itself and reported with
                // onItemDeleted.
                if (info.getFile().isDirectory()) {
                    File[] fileOrDirectory = info.getFile().listFiles();
                    if (fileOrDirectory != null) {
                        for (File child : fileOrDirectory) {
                            if (this.cancelled) {
                                return;
                            }
                            if (child != null) {
                                if (child.isDirectory()) {
                                    deleteRecursive(child);
                                    if (!child.exists() || child.delete()) {
                                        if (listener != null) {
                                            listener.onFileDeleted(child.getAbsolutePath());
                                        }
                                    }
                                    else {
                                        // A subfolder still present after recursion counts as one
                                        // failure, however many of its files remained.
                                        failCount++;
                                    }
                                }
                                else {
                                    long length = child.length();
                                    if (child.delete()) {
                                        recordDeleted(child, length);
                                        if (listener != null) {
                                            listener.onFileDeleted(child.getAbsolutePath());
                                        }
                                    }
                                    else {
                                        failCount++;
                                    }
                                }
                            }
                        }
                    }
                    // Fails if any child remained; success resets failCount, dropping failures
                    // counted for earlier items.
                    if (info.getFile().delete()) {
                        failCount = 0;
                        if (listener != null) {
                            listener.onItemDeleted(info);
                        }
                    }
                    else {
                        failCount++;
                    }
                }
                else {
                    // Length is read before the delete so recordDeleted gets the real size.
                    long length = info.getFile().length();
                    if (info.getFile().delete()) {
                        recordDeleted(info.getFile(), length);
                        if (listener != null) {
                            listener.onItemDeleted(info);
                        }
                    }
                    else {
                        failCount++;
                    }
                }
            }
        }
        // The statistics step runs only when a listener was given and, inside it, only when app
        // and the shared adapter exist.
        if (listener != null) {
            if (app != null) {
                if (FileManagerApplication.getAdapter() != null) {
                    // Each count delta is zero or negative, so adding it lowers the shared total;
                    // e.g. deleting two APKs makes apkCount -2 and top drops by 2. The pairing is
                    // apk to top, archive to right, document to left, audio to paddingLeft, image
                    // to bottom, extraCount to spacing and video to paddingTop.
                    FileManagerApplication.getAdapter().setTop(
                        FileManagerApplication.getAdapter().getTop() + this.apkCount);
                    FileManagerApplication.getAdapter().setRight(
                        FileManagerApplication.getAdapter().getRight() + this.archiveCount);
                    FileManagerApplication.getAdapter().setLeft(
                        FileManagerApplication.getAdapter().getLeft() + this.documentCount);
                    FileManagerApplication.getAdapter().setPaddingLeft(
                        FileManagerApplication.getAdapter().getPaddingLeft() + this.audioCount);
                    FileManagerApplication.getAdapter().setBottom(
                        FileManagerApplication.getAdapter().getBottom() + this.imageCount);
                    FileManagerApplication.getAdapter().setSpacing(
                        FileManagerApplication.getAdapter().getSpacing() + this.extraCount);
                    FileManagerApplication.getAdapter().setPaddingTop(
                        FileManagerApplication.getAdapter().getPaddingTop() + this.videoCount);
                    // Unlike the other values, this figure is recounted from scratch and set
                    // rather than adjusted: the direct entries of each existing folder are summed,
                    // e.g. 3 in Download plus 2 in bluetooth gives 5.
                    int downloadCount = 0;
                    if (this.downloadDir != null && this.downloadDir.exists()) {
                        File[] files = this.downloadDir.listFiles();
                        if (files != null) {
                            downloadCount += files.length;
                        }
                    }
                    if (this.sdcard2Download != null && this.sdcard2Download.exists()) {
                        File[] files = this.sdcard2Download.listFiles();
                        if (files != null) {
                            downloadCount += files.length;
                        }
                    }
                    if (this.internalDownload != null && this.internalDownload.exists()) {
                        File[] files = this.internalDownload.listFiles();
                        if (files != null) {
                            downloadCount += files.length;
                        }
                    }
                    if (this.bluetoothDir != null && this.bluetoothDir.exists()) {
                        File[] files = this.bluetoothDir.listFiles();
                        if (files != null) {
                            downloadCount += files.length;
                        }
                    }
                    if (this.bluetoothDir2 != null && this.bluetoothDir2.exists()) {
                        File[] files = this.bluetoothDir2.listFiles();
                        if (files != null) {
                            downloadCount += files.length;
                        }
                    }
                    if (this.internalBluetoothDir != null && this.internalBluetoothDir.exists()) {
                        File[] files = this.internalBluetoothDir.listFiles();
                        if (files != null) {
                            downloadCount += files.length;
                        }
                    }
                    FileManagerApplication.getAdapter().setPaddingBottom(downloadCount);
                    // Size deltas are added to the list adapter the same way: apkSize to used,
                    // archiveSize to free, documentSize to total, audioSize to reserved, imageSize
                    // to cached and videoSize to buffered.
                    FileManagerApplication.getListAdapter().setUsed(
                        FileManagerApplication.getListAdapter().getUsed() + this.apkSize);
                    FileManagerApplication.getListAdapter().setFree(
                        FileManagerApplication.getListAdapter().getFree() + this.archiveSize);
                    FileManagerApplication.getListAdapter().setTotal(
                        FileManagerApplication.getListAdapter().getTotal() + this.documentSize);
                    FileManagerApplication.getListAdapter().setReserved(
                        FileManagerApplication.getListAdapter().getReserved() + this.audioSize);
                    FileManagerApplication.getListAdapter().setCached(
                        FileManagerApplication.getListAdapter().getCached() + this.imageSize);
                    FileManagerApplication.getListAdapter().setBuffered(
                        FileManagerApplication.getListAdapter().getBuffered() + this.videoSize);
                    // Persists every adjusted value together with paddingRight, which this run
                    // leaves unchanged; the argument order differs from the setter order above.
                    progressReporter.updateStatistics(
                        FileManagerApplication.getListAdapter().getTotal(),
                        FileManagerApplication.getListAdapter().getUsed(),
                        FileManagerApplication.getListAdapter().getFree(),
                        FileManagerApplication.getListAdapter().getCached(),
                        FileManagerApplication.getListAdapter().getReserved(),
                        FileManagerApplication.getListAdapter().getBuffered(),
                        FileManagerApplication.getAdapter().getLeft(),
                        FileManagerApplication.getAdapter().getTop(),
                        FileManagerApplication.getAdapter().getRight(),
                        FileManagerApplication.getAdapter().getBottom(),
                        FileManagerApplication.getAdapter().getPaddingLeft(),
                        FileManagerApplication.getAdapter().getPaddingTop(),
                        FileManagerApplication.getAdapter().getPaddingRight(),
                        FileManagerApplication.getAdapter().getPaddingBottom(),
                        FileManagerApplication.getAdapter().getSpacing());
                }
            }
            progressReporter.close();
            // The value passed is failCount, the failures since the last directory reset, not a
            // count of deleted files.
            listener.onProgress(failCount);
        }
        } catch (Exception e) {
            Log.e(tag, "Exception", e);
        }
    }
}
