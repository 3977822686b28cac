/*
 * Reads an archive on a worker thread and fills two lists held by the activity. activity.entries
 * receives every entry, while activity.adapter receives one row per top-level name. The reader is
 * chosen from the suffix of activity.archiveName, and each reader posts code 2 per entry, then 1
 * when done or 3 on failure, to activity.handler for ArchiveBrowseHandler to act on. onRefresh can
 * be called from another thread to make the entry loops stop early.
 */
package com.mirovik.star.filemanager.gui;

import android.util.Log;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.ArchiveItem;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.Strings;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Lists archive entries on a worker thread. entries receives every entry, while adapter receives
 * only top-level names, with nested entries folded into their first folder.
 */
final class ArchiveBrowseLoader implements RefreshListener, Runnable {
    /**
     * Set only by onRefresh and never cleared in this class, so once set, every later reader call
     * stops at its next check.
     */
    private boolean              cancelled;

    final ArchiveBrowseActivity  activity;

    ArchiveBrowseLoader(ArchiveBrowseActivity activity) {
        this.activity = activity;
    }

    /**
     * Only this reader returns before clearing entries when it has already been cancelled; the jar
     * and tar readers clear first.
     */
    private void readZipEntries(InputStream fileInputStream) {
        if (this.cancelled == true)
            return;

        this.activity.entries.clear();

        // Entries are read until getNextZipEntry() returns null; names are decoded as "GBK".
        ZipArchiveInputStream in = null;
        try {
            in = new ZipArchiveInputStream(fileInputStream, "GBK", false);
            // getNextZipEntry returns null at the end of the archive, which ends the loop; a
            // corrupt stream throws instead and lands in the catch.
            for (ZipArchiveEntry zipEntry = null; (zipEntry = in.getNextZipEntry()) != null;) {
                if (this.cancelled == true)
                    break;

                String name = zipEntry.getName();
                ArchiveItem item = new ArchiveItem(name, zipEntry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIconResId(new File(
                        name)));

                // The directory flag of the entry is copied into the selected state of the item.
                item.setSelected(zipEntry.isDirectory());

                this.activity.entries.add(item);
                // Every entry name is posted as code 2 so the handler shows it as progress text
                // while reading continues.
                HandlerUtil.sendMessageWithObj(this.activity.handler, 2, name);

                // Nested entries are listed only through their top-level folder
                int pos1 = name.indexOf("/");
                // For "docs/a.txt", pos1 = 4 and pos2 = 9, so the root "docs/" is added once,
                // guarded by hasItem. For "docs/", pos1 = pos2 = 4, and for "readme", pos1 = -1,
                // so both take the else branch and are added as themselves. The else branch does
                // not check hasItem.
                int pos2 = name.length() - 1;
                if ((pos1 >= 0) && (pos1 != pos2)) {
                    String root = item.getName().substring(0, pos1 + 1);
                    ArchiveItem rootItem = new ArchiveItem(root, R.drawable.icon_folder);
                    rootItem.setSelected(true);
                    if (!this.activity.adapter.hasItem(rootItem))
                        this.activity.adapter.addItem(rootItem);
                } else {
                    ArchiveItem rootItem = new ArchiveItem(item.getName(), item.getImageResId());
                    rootItem.setSelected(zipEntry.isDirectory());
                    this.activity.adapter.addItem(rootItem);
                }
            }

            // Code 1 is also sent after a cancel breaks the loop, so the handler shows whatever
            // was read so far.
            HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
        } catch (Exception e) {
            Log.e("Exception", "Exception=", e);
            // The code 3 message follows any exception, including one midway through the archive.
            // Items already added stay in entries and adapter.
            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
        } finally {
            // Closing the archive stream also closes the stream passed in. A close failure is
            // swallowed, so it cannot turn a success into code 3.
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * Follows the zip reader's steps but uses the library's default name decoding and has no early
     * cancel check. Exceptions are reported as code 3 without being logged.
     */
    private void readJarEntries(InputStream fileInputStream) {
        this.activity.entries.clear();

        JarArchiveInputStream in = null;
        try {
            in = new JarArchiveInputStream(fileInputStream);
            for (JarArchiveEntry jarEntry = null; (jarEntry = in.getNextJarEntry()) != null;) {
                if (this.cancelled == true)
                    break;

                String name = jarEntry.getName();
                ArchiveItem item = new ArchiveItem(name, jarEntry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIconResId(new File(
                        name)));

                item.setSelected(jarEntry.isDirectory());

                this.activity.entries.add(item);
                HandlerUtil.sendMessageWithObj(this.activity.handler, 2, name);

                // Nested entries are listed only through their top-level folder
                int pos1 = name.indexOf("/");
                int pos2 = name.length() - 1;
                if ((pos1 >= 0) && (pos1 != pos2)) {
                    String root = item.getName().substring(0, pos1 + 1);
                    ArchiveItem rootItem = new ArchiveItem(root, R.drawable.icon_folder);

                    rootItem.setSelected(true);
                    if (!this.activity.adapter.hasItem(rootItem))
                        this.activity.adapter.addItem(rootItem);
                } else {
                    ArchiveItem rootItem = new ArchiveItem(item.getName(), item.getImageResId());
                    rootItem.setSelected(jarEntry.isDirectory());
                    this.activity.adapter.addItem(rootItem);
                }
            }

            HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
        } catch (Exception e) {
            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * Follows the same pattern for tar streams. The stream may already be wrapped by a gzip or
     * bzip2 decompressor.
     */
    private void readTarEntries(InputStream fileInputStream) {
        this.activity.entries.clear();

        TarArchiveInputStream in = null;
        try {
            in = new TarArchiveInputStream(fileInputStream);
            for (TarArchiveEntry tarEntry = null; (tarEntry = in.getNextTarEntry()) != null;) {
                if (this.cancelled == true)
                    break;

                String name = tarEntry.getName();
                ArchiveItem item = new ArchiveItem(name, tarEntry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIconResId(new File(name)));

                item.setSelected(tarEntry.isDirectory());

                this.activity.entries.add(item);
                HandlerUtil.sendMessageWithObj(this.activity.handler, 2, name);

                // Nested entries are listed only through their top-level folder
                int pos1 = name.indexOf("/");
                int pos2 = name.length() - 1;
                if ((pos1 >= 0) && (pos1 != pos2)) {
                    String root = item.getName().substring(0, pos1 + 1);
                    ArchiveItem rootItem = new ArchiveItem(root, R.drawable.icon_folder);

                    rootItem.setSelected(true);
                    if (!this.activity.adapter.hasItem(rootItem))
                        this.activity.adapter.addItem(rootItem);
                } else {
                    ArchiveItem rootItem = new ArchiveItem(item.getName(), item.getImageResId());
                    rootItem.setSelected(tarEntry.isDirectory());
                    this.activity.adapter.addItem(rootItem);
                }
            }

            HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
        } catch (Exception e) {
            Log.e("ArchiveBrowseActivity", "Exception", e);
            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                }
        }
    }

    @Override
    public final void onRefresh() {
        // Only raises the flag. The entry loops notice it at their next entry, and the .gz and
        // .bz2 branches of run check it once before adding their single item.
        this.cancelled = true;
    }

    @Override
    public final void run() {
        // An empty path or an unlisted suffix sends no message. Exceptions here, such as a file
        // failing to open, are logged and send message 3.
        try {
            // Matching is on archiveName, case-sensitive, and in this order, while the file opened
            // is archiveFile. Compound suffixes are tested before plain ".gz" and ".bz2":
            // "a.tar.gz" reaches the gzip tar branch, and only names like "notes.txt.gz" fall
            // through to the single-item branch. ".apk" is read as zip. "A.ZIP" matches nothing
            // and sends no message.
            if (!Strings.isEmpty(this.activity.archiveName)) {
                if (this.activity.archiveName.endsWith(".zip"))
                    readZipEntries(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
                else if (this.activity.archiveName.endsWith(".tar"))
                    readTarEntries(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
                else if (this.activity.archiveName.endsWith(".jar"))
                    readJarEntries(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
                else if (this.activity.archiveName.endsWith(".apk"))
                    readZipEntries(new FileInputStream(this.activity.archiveFile.getAbsoluteFile()));
                else if (this.activity.archiveName.endsWith(".tar.gz"))
                    readTarEntries(new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
                else if (this.activity.archiveName.endsWith(".jar.gz"))
                    readJarEntries(new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
                else if (this.activity.archiveName.endsWith(".zip.gz"))
                    readZipEntries(new GzipCompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
                else if (this.activity.archiveName.endsWith(".tar.bz2"))
                    readTarEntries(new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
                else if (this.activity.archiveName.endsWith(".jar.bz2"))
                    readJarEntries(new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
                else if (this.activity.archiveName.endsWith(".zip.bz2"))
                    readZipEntries(new BZip2CompressorInputStream(new FileInputStream(this.activity.archiveFile.getAbsoluteFile())));
                else if (this.activity.archiveName.endsWith(".gz")) {
                    if (this.cancelled == true)
                        return;

                    this.activity.entries.clear();
                    // The compressed file is not opened; its inner name is taken by cutting ".gz"
                    // off the file name. For example, "notes.txt.gz" (12 characters) becomes
                    // "notes.txt". The same item object goes into both entries and adapter.
                    String name = this.activity.archiveFile.getName().substring(0, this.activity.archiveFile.getName().length() - 3);
                    ArchiveItem item = new ArchiveItem(name, FileUtil.getFileIconResId(new File(name)));
                    this.activity.entries.add(item);
                    this.activity.adapter.addItem(item);

                    HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
                } else if (this.activity.archiveName.endsWith(".bz2")) {
                    if (this.cancelled == true)
                        return;

                    this.activity.entries.clear();
                    // Four characters are cut for ".bz2": "data.bz2" becomes "data".
                    String name = this.activity.archiveFile.getName().substring(0, this.activity.archiveFile.getName().length() - 4);
                    ArchiveItem item = new ArchiveItem(name, FileUtil.getFileIconResId(new File(name)));
                    this.activity.entries.add(item);
                    this.activity.adapter.addItem(item);
                    HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
                }
            }
        } catch (Exception e) {
            Log.e("ArchiveBrowseActivity", "Exception", e);
            // Reached, for example, when FileInputStream cannot open archiveFile or a decompressor
            // rejects the stream header, before any reader runs.
            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
        }
    }
}
