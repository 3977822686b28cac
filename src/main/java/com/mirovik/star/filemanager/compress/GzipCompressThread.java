/*
 * Compresses one source file through GzipOutput into the file at outputPath, copying it in
 * 40960-byte chunks on whichever thread calls run. onRefresh sets the cancelled flag, and the copy
 * loop checks it before every write. When the copy completes uncancelled and a listener is set,
 * the output is recorded once in the database's archive table, and the application adapters'
 * totals are raised and saved. The listener sees onFileStart and then onFinished, or onError with
 * 1 for an unwritable output directory and 0 for any other failure.
 */
package com.mirovik.star.filemanager.compress;

import android.database.Cursor;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;

import io.gzip.GzipOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class GzipCompressThread implements CompressTask {
    private CompressListener listener;
    private FileInfo sourceInfo;
    private String outputPath;
    private File outputDir;
    /**
     * Written by onRefresh and read by run: the copy loop polls it before every chunk, and finally
     * uses it to decide on a closing onFinished.
     */
    boolean cancelled;
    /**
     * Per-instance totals that start at zero; a run adds at most one archive and its size before
     * they are pushed into the adapters.
     */
    private int archiveCount;
    private long archiveSize;
    private Cursor cursor;
    private FileDatabase database;
    private FileManagerApplication app;
    
    /**
     * outputName becomes the output file's path as given; outputDir serves only to choose the
     * error code after a failure.
     */
    public GzipCompressThread(FileInfo srcInfo, File outputDir, String outputName, CompressListener listener, FileDatabase database, FileManagerApplication app) {
        this.listener = listener;
        this.sourceInfo = srcInfo;
        this.outputPath = outputName;
        cancelled = false;
        this.outputDir = outputDir;
        this.database = database;
        this.app = app;
    }

    @Override
    public void onRefresh() {
        cancelled = true;
    }

    @Override
    public void run() {
        GzipOutput gzipOutput = null;
        File outputFile = null;
        byte[] buffer = new byte[40960];

        try {
            // Opened first so that the close in finally pairs with it on every path.
            database.open();
            outputFile = new File(outputPath);
            // Bytes still held in the BufferedOutputStream reach the file only when it is flushed
            // or closed.
            gzipOutput = new GzipOutput(new BufferedOutputStream(new FileOutputStream(outputFile)));
            if (listener != null) listener.onFileStart(sourceInfo.getFile().getName());
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceInfo.getFile()));
            int count;
            while ((count = bis.read(buffer)) != -1) {
                // A cancel seen here ends the run without recording the archive or reporting an
                // error; onFinished then comes from finally.
                if (cancelled) {
                    bis.close();
                    return;
                }
                gzipOutput.write(buffer, 0, count);
            }
            bis.close();
            // closed first, so the recorded size is the whole file's
            gzipOutput.close();
            
            if (listener != null) {
                if (!cancelled) {
                    // Case-insensitive suffix check: "Backup.GZ" lowers to "backup.gz" and
                    // matches, but "backup.gzip" does not, because the suffix must equal one of
                    // the listed extensions.
                    if (outputFile.getName().toLowerCase().matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
                        long realSize = outputFile.length();
                        cursor = database.findArchiversByPath(outputFile.getAbsolutePath());
                        if (cursor != null) {
                            // Zero rows means the path is new, so the archive is inserted and
                            // counted only once, however often the same output is rebuilt.
                            if (cursor.getCount() == 0) {
                                archiveCount += 1;
                                archiveSize += realSize;
                                database.insertArchiver(outputFile.getAbsolutePath());
                            }
                            cursor.close();
                        }
                    }
                    if (app != null) {
                        // Raises the list adapter's free value by archiveSize and the adapter's
                        // right value by archiveCount (both 0 when the path was already known),
                        // then stores all fifteen values through updateStatistics.
                        app.getListAdapter().setFree(app.getListAdapter().getFree() +  archiveSize);
                        app.getAdapter().setRight(app.getAdapter().getRight() + archiveCount);
                        database.updateStatistics(
                                app.getListAdapter().getTotal(),
                                app.getListAdapter().getUsed(),
                                app.getListAdapter().getFree(),
                                app.getListAdapter().getCached(),
                                app.getListAdapter().getReserved(),
                                app.getListAdapter().getBuffered(),
                                app.getAdapter().getLeft(),
                                app.getAdapter().getTop(),
                                app.getAdapter().getRight(),
                                app.getAdapter().getBottom(),
                                app.getAdapter().getPaddingLeft(),
                                app.getAdapter().getPaddingTop(),
                                app.getAdapter().getPaddingRight(),
                                app.getAdapter().getPaddingBottom(),
                                app.getAdapter().getSpacing());
                    }
                }
                listener.onFinished();
            }
        } catch (Exception e) {
            Log.e("GzipCompressThread", "Exception", e);
            // Removes any partial output left by the failed compression.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            // Error code 1 when the output directory cannot be written, else 0; returning here
            // skips the general report below.
            if (outputDir != null && !outputDir.canWrite()) {
                if (listener != null) listener.onError(1);
                return;
            }
            if (listener != null) listener.onError(0);
        } finally {
            try {
                database.close();
                // On success the stream was already closed above; exceptions from closing it
                // again, or from closing the database, are ignored.
                if(gzipOutput != null)
                    gzipOutput.close();
            } catch (Exception ignored) {
            }

            // A cancelled run never reaches the onFinished call in the try block, so it is
            // reported here.
            if (cancelled && listener != null) {
                listener.onFinished();
            }
        }
    }
}
