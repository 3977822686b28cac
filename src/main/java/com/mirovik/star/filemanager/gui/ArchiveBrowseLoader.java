package com.mirovik.star.filemanager.gui;

import android.util.Log;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.ArchiveItem;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Lists archive entries on a worker thread. items receives every entry, while adapter receives
 * only top-level names, with nested entries folded into their first folder.
 */
final class ArchiveBrowseLoader implements RefreshListener, Runnable {
    private boolean              cancelled;

    final ArchiveBrowseActivity  activity;

    ArchiveBrowseLoader(ArchiveBrowseActivity activity) {
        this.activity = activity;
    }

    /**
     * As in the jar and tar readers, the stream is closed in finally and close errors are ignored.
     */
    private void readZipEntries(InputStream fileInputStream) {
        if (this.cancelled == true)
            return;

        this.activity.items.clear();

        // Entries are read until in.c() returns null; the reader is built with the "GBK" argument.
        a.a.a.a.a.c.r in = null;
        try {
            in = new a.a.a.a.a.c.r(fileInputStream, "GBK", false);
            for (a.a.a.a.a.c.q zipEntry = null; (zipEntry = in.c()) != null;) {
                if (this.cancelled == true)
                    break;

                String name = zipEntry.getName();
                ArchiveItem item = new ArchiveItem(name, zipEntry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIconResId(new File(
                        name)));

                // The selected flag is set from whether the entry is a directory.
                item.setSelected(zipEntry.isDirectory());

                this.activity.items.add(item);
                // Message 2 carries each entry name as status text while reading.
                HandlerUtil.sendMessageWithObj(this.activity.handler, 2, name);

                // Nested entries are listed only through their top-level folder
                int pos1 = name.indexOf("/");
                // For example, "docs/a.txt" gives pos1 4 and pos2 9, so "docs/" is added. "docs/"
                // gives 4 and 4, and "a.txt" gives -1, so both are added as they are.
                int pos2 = name.length() - 1;
                if ((pos1 >= 0) && (pos1 != pos2)) {
                    String root = item.getName().substring(0, pos1 + 1);
                    ArchiveItem rootItem = new ArchiveItem(root, R.drawable.icon_folder);
                    rootItem.setSelected(true);
                    // Only folder roots are checked with contains; single-level entries are added
                    // unchecked.
                    if (!this.activity.adapter.contains(rootItem))
                        this.activity.adapter.add(rootItem);
                } else {
                    ArchiveItem rootItem = new ArchiveItem(item.getName(), item.getImageResId());
                    rootItem.setSelected(zipEntry.isDirectory());
                    this.activity.adapter.add(rootItem);
                }
            }

            // Message 1 is sent after a cancelled break too, so the handler still shows what was
            // read so far.
            HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
        } catch (Exception e) {
            Log.e("Exception", "Exception=", e);
            // Any read error sends message 3, which closes the progress dialog and shows the
            // extract error toast.
            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                }
        }
    }

    private void readJarEntries(InputStream fileInputStream) {
        this.activity.items.clear();

        a.a.a.a.a.a.b in = null;
        try {
            in = new a.a.a.a.a.a.b(fileInputStream);
            for (a.a.a.a.a.a.a_2 jarEntry = null; (jarEntry = in.b()) != null;) {
                if (this.cancelled == true)
                    break;

                String name = jarEntry.getName();
                ArchiveItem item = new ArchiveItem(name, jarEntry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIconResId(new File(
                        name)));

                item.setSelected(jarEntry.isDirectory());

                this.activity.items.add(item);
                HandlerUtil.sendMessageWithObj(this.activity.handler, 2, name);

                // Nested entries are listed only through their top-level folder
                int pos1 = name.indexOf("/");
                int pos2 = name.length() - 1;
                if ((pos1 >= 0) && (pos1 != pos2)) {
                    String root = item.getName().substring(0, pos1 + 1);
                    ArchiveItem rootItem = new ArchiveItem(root, R.drawable.icon_folder);

                    rootItem.setSelected(true);
                    if (!this.activity.adapter.contains(rootItem))
                        this.activity.adapter.add(rootItem);
                } else {
                    ArchiveItem rootItem = new ArchiveItem(item.getName(), item.getImageResId());
                    rootItem.setSelected(jarEntry.isDirectory());
                    this.activity.adapter.add(rootItem);
                }
            }

            HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
        } catch (Exception e) {
            // This catch sends message 3 without logging.
            HandlerUtil.sendEmptyMessage(this.activity.handler, 3);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                }
        }
    }

    private void readTarEntries(InputStream fileInputStream) {
        this.activity.items.clear();

        a.a.a.a.a.b.b in = null;
        try {
            in = new a.a.a.a.a.b.b(fileInputStream);
            for (a.a.a.a.a.b.a_2 tarEntry = null; (tarEntry = in.b()) != null;) {
                if (this.cancelled == true)
                    break;

                String name = tarEntry.a();
                ArchiveItem item = new ArchiveItem(name, tarEntry.g() ? R.drawable.icon_folder : FileUtil.getFileIconResId(new File(name)));

                item.setSelected(tarEntry.g());

                this.activity.items.add(item);
                HandlerUtil.sendMessageWithObj(this.activity.handler, 2, name);

                // Nested entries are listed only through their top-level folder
                int pos1 = name.indexOf("/");
                int pos2 = name.length() - 1;
                if ((pos1 >= 0) && (pos1 != pos2)) {
                    String root = item.getName().substring(0, pos1 + 1);
                    ArchiveItem rootItem = new ArchiveItem(root, R.drawable.icon_folder);

                    rootItem.setSelected(true);
                    if (!this.activity.adapter.contains(rootItem))
                        this.activity.adapter.add(rootItem);
                } else {
                    ArchiveItem rootItem = new ArchiveItem(item.getName(), item.getImageResId());
                    rootItem.setSelected(tarEntry.g());
                    this.activity.adapter.add(rootItem);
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
        this.cancelled = true;
    }

    @Override
    public final void run() {
        // An empty path or an unlisted suffix sends no message. Exceptions here, such as a file
        // failing to open, are dropped, and no message is sent.
        try {
            if (!Strings.isEmpty(this.activity.path)) {
                // Suffix order matters. Every compound suffix such as ".tar.gz" is tested before
                // plain ".gz" or ".bz2", which would otherwise catch it and list the file as one
                // item. ".apk" goes through the zip reader.
                if (this.activity.path.endsWith(".zip"))
                    readZipEntries(new FileInputStream(this.activity.file.getAbsoluteFile()));
                else if (this.activity.path.endsWith(".tar"))
                    readTarEntries(new FileInputStream(this.activity.file.getAbsoluteFile()));
                else if (this.activity.path.endsWith(".jar"))
                    readJarEntries(new FileInputStream(this.activity.file.getAbsoluteFile()));
                else if (this.activity.path.endsWith(".apk"))
                    readZipEntries(new FileInputStream(this.activity.file.getAbsoluteFile()));
                else if (this.activity.path.endsWith(".tar.gz"))
                    readTarEntries(new a.a.a.a.b.b.a_2(new FileInputStream(this.activity.file.getAbsoluteFile())));
                else if (this.activity.path.endsWith(".jar.gz"))
                    readJarEntries(new a.a.a.a.b.b.a_2(new FileInputStream(this.activity.file.getAbsoluteFile())));
                else if (this.activity.path.endsWith(".zip.gz"))
                    readZipEntries(new a.a.a.a.b.b.a_2(new FileInputStream(this.activity.file.getAbsoluteFile())));
                else if (this.activity.path.endsWith(".tar.bz2"))
                    readTarEntries(new a.a.a.a.b.a.a_2(new FileInputStream(this.activity.file.getAbsoluteFile())));
                else if (this.activity.path.endsWith(".jar.bz2"))
                    readJarEntries(new a.a.a.a.b.a.a_2(new FileInputStream(this.activity.file.getAbsoluteFile())));
                else if (this.activity.path.endsWith(".zip.bz2"))
                    readZipEntries(new a.a.a.a.b.a.a_2(new FileInputStream(this.activity.file.getAbsoluteFile())));
                else if (this.activity.path.endsWith(".gz")) {
                    // For plain compressed files, the only cancel check happens before the single
                    // item is built.
                    if (this.cancelled == true)
                        return;

                    this.activity.items.clear();
                    // Strips the 3 characters of ".gz": "notes.txt.gz" (12 characters) becomes
                    // "notes.txt".
                    String name = this.activity.file.getName().substring(0, this.activity.file.getName().length() - 3);
                    ArchiveItem item = new ArchiveItem(name, FileUtil.getFileIconResId(new File(name)));
                    this.activity.items.add(item);
                    this.activity.adapter.add(item);

                    HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
                } else if (this.activity.path.endsWith(".bz2")) {
                    if (this.cancelled == true)
                        return;

                    this.activity.items.clear();
                    // Strips the 4 characters of ".bz2": "data.csv.bz2" becomes "data.csv".
                    String name = this.activity.file.getName().substring(0, this.activity.file.getName().length() - 4);
                    ArchiveItem item = new ArchiveItem(name, FileUtil.getFileIconResId(new File(name)));
                    this.activity.items.add(item);
                    this.activity.adapter.add(item);
                    HandlerUtil.sendEmptyMessage(this.activity.handler, 1);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
