/*
 * Builds a JAR archive at outputPath from a list of FileInfo items, each either a file or a
 * directory that is walked recursively. Entry names are paths relative to each selected item's
 * parent, so a chosen folder keeps its own name at the top of its entries, and an empty directory
 * gets a single trailing-slash entry. onRefresh sets the cancelled flag, which is checked between
 * items, files and directories but not inside a file's copy loop. After an uncancelled run the
 * archive is recorded once in the database, the adapters' totals are updated and the listener gets
 * onFinished; on failure it gets onError with 1 for an unwritable output directory and 0
 * otherwise.
 */
package com.mirovik.star.filemanager.compress;

import android.database.Cursor;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class JarCompressThread implements CompressTask {
    private CompressListener listener;
    /**
     * A raw list; compressEntries casts each element to FileInfo, so an element of another type
     * throws ClassCastException, which run reports through onError.
     */
    private List fileList;
    private String outputPath;
    private File outputDir;
    /**
     * Set by onRefresh and checked at the start of each file and directory and between list items,
     * so a file already being copied is written out in full.
     */
    boolean cancelled;
    private int archiveCount;
    private long archiveSize;
    private Cursor cursor;
    private FileDatabase database;
    private FileManagerApplication app;

    /**
     * outputName is the archive's full path; outputDir is checked for writability only after a
     * failure.
     */
    public JarCompressThread(List fileList, File outputDir, String outputName, CompressListener listener, FileDatabase database, FileManagerApplication app) {
        this.fileList = fileList;
        this.listener = listener;
        this.outputPath = outputName;
        this.outputDir = outputDir;
        cancelled = false;
        this.database = database;
        this.app = app;
    }

    @Override
    public void onRefresh() {
        cancelled = true;
    }

    /**
     * Only regular files are written; anything else passed here is ignored. The entry's size is
     * declared from file.length() before putArchiveEntry, and the data is then copied in
     * 40960-byte chunks.
     */
    private void compressFile(String base, File file, JarArchiveOutputStream outputStream) throws IOException {
        if (cancelled) return;
        byte[] buffer = new byte[40960];
        if (file.isFile()) {
            if (listener != null) listener.onFileStart(file.getName());
            FileInputStream is = new FileInputStream(file);
            String name = relativePath(base, file);
            JarArchiveEntry entry = new JarArchiveEntry(name);
            entry.setSize(file.length());
            outputStream.putArchiveEntry(entry);
            int count;
            while ((count = is.read(buffer)) != -1)
                outputStream.write(buffer, 0, count);
            outputStream.closeArchiveEntry();
            is.close();
        }
    }

    /**
     * Walks the tree depth-first, passing the same base to each recursive call, so every entry
     * stays relative to the selected item's parent.
     */
    private void compressDirectory(String base, File dir, JarArchiveOutputStream outputStream) throws IOException {
        if (cancelled) return;
        if (listener != null) listener.onFileStart(dir.getName());
        File[] list = dir.listFiles();
        // listFiles returns null when the directory cannot be listed, and then the directory adds
        // no entries.
        if (list == null) return;
        if (list.length == 0) {
            // empty directories still get their own entry
            String name = relativePath(base, dir);
            JarArchiveEntry entry = new JarArchiveEntry(name);
            outputStream.putArchiveEntry(entry);
            outputStream.closeArchiveEntry();
        } else {
            // A non-empty directory gets no entry of its own; its path appears in the names of the
            // entries beneath it. Once cancelled, the loop stops before the next child.
            for (int i = 0; i < list.length && !cancelled; i++) {
                File entry = list[i];
                if (entry.isFile())
                    compressFile(base, entry, outputStream);
                else
                    compressDirectory(base, entry, outputStream);
            }
        }
    }

    /**
     * Example: base "/sdcard/docs" gains a separator to become "/sdcard/docs/" (13 characters).
     * The file "/sdcard/docs/a/b.txt" then gives index 0 + 13, leaving "a/b.txt", and the
     * directory "/sdcard/docs/empty" becomes "/sdcard/docs/empty/", which yields "empty/".
     */
    private static String relativePath(String base, File file) {
        if (!base.endsWith(File.separator))
            base = base + File.separator;

        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            // In the zip format that JAR uses, a name ending in "/" marks a directory entry.
            path = path + "/";
        }

        return path.substring(path.indexOf(base) + base.length());
    }

    /**
     * Each selected item's parent is used as the base, so selecting "/sdcard/docs" yields entries
     * under "docs/"; null items and items without a file are skipped.
     */
    private void compressEntries(List fileList, JarArchiveOutputStream outputStream) throws IOException {
        for (Object object : fileList) {
            FileInfo sourceFile = (FileInfo) object;
            if (cancelled) break;
            if (sourceFile == null || sourceFile.getFile() == null) continue;
            if (sourceFile.getFile().isFile()) {
                compressFile(sourceFile.getFile().getParent(), sourceFile.getFile(), outputStream);
            } else {
                compressDirectory(sourceFile.getFile().getParent(), sourceFile.getFile(), outputStream);
            }
        }
    }

    @Override
    public void run() {
        JarArchiveOutputStream outputStream = null;
        File outputFile = null;
        try {
            database.open();
            // With a null list no output file is created and only the database is opened and
            // closed.
            if (fileList != null) {
                outputFile = new File(outputPath);
                outputStream = new JarArchiveOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
                compressEntries(fileList, outputStream);
                // closed first, so the recorded size is the whole archive's
                outputStream.close();
                if (listener != null) {
                    if (!cancelled) {
                        // The suffix match ignores case: "Pack.JAR" lowers to "pack.jar" and
                        // matches.
                        if (outputFile.getName().toLowerCase().matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
                            long realSize = outputFile.length();
                            cursor = database.findArchiversByPath(outputFile.getAbsolutePath());
                            if (cursor != null) {
                                // No rows means the archive's path is new, so it is inserted and
                                // counted once.
                                if (cursor.getCount() == 0) {
                                    archiveCount += 1;
                                    archiveSize += realSize;
                                    database.insertArchiver(outputFile.getAbsolutePath());
                                }
                                cursor.close();
                            }
                        }
                        if (app != null) {
                            // Adds this run's 0 or 1 archive and its size to the adapters' totals,
                            // then saves all fifteen values through updateStatistics.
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
                    // When cancelled, onFinished comes only from the finally block, so the
                    // listener is not told twice.
                    if (!cancelled) listener.onFinished();
                }
            }
        } catch (Exception e) {
            Log.e("JarCompressThread", "Exception", e);
            // Deletes whatever part of the archive was written before the failure.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            // Error code 1 when the output directory is not writable, otherwise 0.
            if (outputDir != null && !outputDir.canWrite()) {
                if (listener != null) listener.onError(1);
                return;
            }
            if (listener != null) listener.onError(0);
        } finally {
            try {
                database.close();
                // On success the stream was already closed above; failures from this second close
                // or from closing the database are ignored.
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }

            // A cancelled run reaches this point after its stream was closed normally, so this is
            // its only onFinished.
            if (cancelled && listener != null) {
                listener.onFinished();
            }
        }
    }
}
