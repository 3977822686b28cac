/*
 * Writes a selected list of files and folders into a tar archive at a destination path, then
 * reports completion or an error code to a listener. run opens the database, builds a
 * TarArchiveOutputStream and passes the list to compressFiles. compressFiles sends each regular
 * file to compressFile and every other item to compressDirectory, which recurses and writes an
 * entry only for an empty directory. relativePath names each entry against the selected item's
 * parent, so the selected item is the archive's top level. onRefresh sets the cancelled flag,
 * which the walk checks before each item; after an uncancelled run, an archive path not yet
 * recorded is stored and the application's counters grow before the statistics are saved.
 */
package com.mirovik.star.filemanager.compress;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import android.database.Cursor;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Compress Task
 */
public final class TarCompressThread implements CompressTask {

    // compress list of files
    private List fileList;

    // compress destination path
    private String destPath;

    // task listener
    private CompressListener listener;

    // flag for stop
    boolean cancelled;

    // destination location, checked for write access on failure
    private File destFile;

    // database access
    private FileDatabase dataStore;
    /**
     * Holds the lookup result for the finished archive path; run closes it right after reading its
     * count.
     */
    private Cursor cursor;
    /**
     * Grows by one in each run whose archive path was not yet in the database; that total is then
     * added to the adapter's right value.
     */
    private int fileCount;
    /**
     * Sum of newly recorded archive sizes, added to the list adapter's free value.
     */
    private long totalBytes;
    /**
     * Supplies every value passed to updateStatistics; when null, no counters change and no
     * statistics are saved.
     */
    private FileManagerApplication app;

    /**
     * Constructor
     *
     * @param fileList list of file
     * @param listener task listener
     * @param destPath archive file path
     */
    public TarCompressThread(List fileList, File file,
                             String destPath, CompressListener listener,
                             FileDatabase fileDatabase, FileManagerApplication application) {
        this.fileList = fileList;
        this.listener = listener;
        this.destPath = destPath;
        this.cancelled = false;
        // file is used only by the write-access check that picks the error code; destPath is what
        // run actually opens.
        this.destFile = file;
        this.dataStore = fileDatabase;
        this.app = application;
    }

    /**
     * Calculates relative path
     * @param root base path
     * @param file file to calculate
     * @return relative path
     */
    private static String relativePath(String root, final File file) {
        // Adding the separator makes the cut fall after it: with root "/sdcard" and file
        // "/sdcard/docs/a.txt" the result is "docs/a.txt", not "/docs/a.txt".
        if (!root.endsWith(File.separator)) {
            root += File.separator;
        }
        String path = file.getAbsolutePath();
        // The trailing slash marks a directory entry in the archive; "/sdcard/docs/empty" with
        // root "/sdcard" gives "docs/empty/".
        if (file.isDirectory()) {
            path = path + "/";
        }
        // The result is everything after the first place root occurs in the absolute path.
        return path.substring(path.indexOf(root) + root.length());
    }

    /**
     * archive the directory
     *
     * @param rootPath root path
     * @param directory directory to archive
     * @param tarOutputStream archive output stream
     * @throws java.io.IOException
     */
    private void compressDirectory(String rootPath, final File directory, final TarArchiveOutputStream tarOutputStream) throws IOException {
        if (cancelled) {
            return;
        }
        if (listener != null) {
            listener.onFileStart(directory.getName());
        }
        // listFiles returns null for a path that is not a readable directory; such a path is
        // skipped with no entry and no error, after onFileStart has already fired.
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        // Only an empty directory needs its own entry; a non-empty one appears through the paths
        // of its children.
        if (children.length == 0) {
            String pathToSave = relativePath(rootPath, directory);
            tarOutputStream.putArchiveEntry(new TarArchiveEntry(pathToSave));
            tarOutputStream.closeArchiveEntry();
        } else {
            for (int i = 0; i < children.length; i++) {
                // Checked per child so that cancelling in a deep tree stops at the next item.
                if (cancelled) {
                    return;
                }
                File child = children[i];
                // Anything that is not a regular file recurses here; a non-directory then gets a
                // null listing and is skipped.
                if (child.isFile()) {
                    // call compress file
                    compressFile(rootPath, children[i], tarOutputStream);
                } else {
                    // call compress directory recursively
                    compressDirectory(rootPath, children[i], tarOutputStream);
                }
            }
        }
    }

    /**
     * compress the selected file list
     *
     * @param fileList list of files
     * @param tarOutputStream archive output stream
     * @throws java.io.IOException
     */
    private void compressFiles(List fileList, final TarArchiveOutputStream tarOutputStream) throws IOException {
        Iterator iterator = fileList.iterator();
        FileInfo fileInfo;
        while (iterator.hasNext()) {
            if (cancelled) {
                return;
            }
            fileInfo = (FileInfo) iterator.next();
            // Null items, or items with no file, are skipped silently.
            if (fileInfo != null && fileInfo.getFile() != null) {
                // The root is the item's own parent, so selecting "/sdcard/docs" yields entries
                // under "docs/".
                if (fileInfo.getFile().isFile()) {
                    // call compress file
                    compressFile(fileInfo.getFile().getParent(), fileInfo.getFile(), tarOutputStream);
                } else {
                    // call compress directory
                    compressDirectory(fileInfo.getFile().getParent(), fileInfo.getFile(), tarOutputStream);
                }
            }
        }
    }

    /**
     * compress the file file and put it into tarOutputStream
     *
     * @param rootPath root path
     * @param file file to archive
     * @param tarOutputStream archive output stream
     * @throws java.io.IOException
     */
    private void compressFile(String rootPath, final File file, final TarArchiveOutputStream tarOutputStream) throws IOException {
        // 40 KiB copy buffer, allocated once per call.
        byte[] buffer = new byte[40 * 1024];
        if (cancelled) {
            return;
        }
        // A path that is gone or no longer a regular file produces no entry.
        if (file.isFile()) {
            if (listener != null) {
                listener.onFileStart(file.getName());
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            int len;
            String pathToSave = relativePath(rootPath, file);
            TarArchiveEntry tarEntry = new TarArchiveEntry(pathToSave);
            // The tar header stores the size before the data, so it must be set before
            // putArchiveEntry; the stream checks it against the bytes written when the entry
            // closes.
            tarEntry.setSize(file.length());
            tarOutputStream.putArchiveEntry(tarEntry);
            while ((len = fileInputStream.read(buffer)) != -1) {
                tarOutputStream.write(buffer, 0, len);
            }
            tarOutputStream.closeArchiveEntry();
            fileInputStream.close();
        }
    }

    @Override
    public final void onRefresh() {
        // Only raises the flag; the file being copied finishes first, and the walk stops at its
        // next check.
        cancelled = true;
    }

    /**
     * Runnable implementation
     */
    @Override
    public final void run() {
        TarArchiveOutputStream tarOutputStream = null;
        // need archive file
        File tarFile = null;
        try {
            // Opened before any work; the finally block closes it on every path.
            dataStore.open();
            if (fileList != null) {
                tarFile = new File(destPath);
                tarOutputStream = new TarArchiveOutputStream(
                        new BufferedOutputStream(new FileOutputStream(tarFile)));
                // POSIX mode writes names longer than the 100-character tar field as PAX headers
                // instead of failing.
                tarOutputStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                compressFiles(fileList, tarOutputStream);
                // closed first, so the recorded size is the whole archive's
                tarOutputStream.close();
                if (listener != null) {
                    if (!cancelled) {
                        // Only these extensions are recorded; "Backup.TAR" is lowered to
                        // "backup.tar" and matches.
                        if (tarFile.getName().toLowerCase().matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
                            long tarSize = tarFile.length();
                            cursor = dataStore.findArchiversByPath(tarFile.getAbsolutePath());
                            if (cursor != null) {
                                // A count of zero means the path is new; rewriting an already
                                // recorded path adds no row and leaves both counters unchanged.
                                if (cursor.getCount() == 0) {
                                    fileCount += 1;
                                    totalBytes += tarSize;
                                    dataStore.insertArchiver(tarFile.getAbsolutePath());
                                }
                                cursor.close();
                            }
                        }
                        // Runs after every uncancelled success, even when both counters are still
                        // zero.
                        if (app != null) {
                            app.getListAdapter().setFree(
                                    app.getListAdapter().getFree() + totalBytes);
                            app.getAdapter().setRight(
                                    app.getAdapter().getRight() + fileCount);
                            dataStore.updateStatistics(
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
                    // Success is reported here; a cancelled run is reported in the finally block
                    // instead.
                    if (!cancelled) {
                        listener.onFinished();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TarCompressThread", "Exception", e);
            // The partial archive is removed whenever it was already created.
            if (tarFile != null && tarFile.exists()) {
                tarFile.delete();
            }
            // Error code 1 when destFile is set and not writable (canWrite is also false for a
            // missing path); otherwise 0.
            if (destFile != null && !destFile.canWrite()) {
                if (listener != null) {
                    listener.onError(1);
                }
            } else {
                if (listener != null) {
                    listener.onError(0);
                }
            }
        } finally {
            try {
                dataStore.close();
                // Reached on the error path too; failures from either close are ignored.
                if (tarOutputStream != null) {
                    tarOutputStream.close();
                }
            } catch (Exception e) {
                // do nothing
            }
            // A cancelled run ends with onFinished only after the database and stream are closed.
            if (cancelled && listener != null) {
                listener.onFinished();
            }
        }
    }
}
