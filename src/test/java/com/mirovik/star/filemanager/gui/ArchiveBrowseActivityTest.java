package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.ArchiveItem;
import com.mirovik.star.filemanager.database.FileDatabase;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class ArchiveBrowseActivityTest {

    @Test
    public void tappedZipListsGbkEntriesNavigatesAndOpensOne() throws Exception {
        FileManagerActivity host = TestApp.launch();
        File zip = new File(TestApp.card, "a.zip");
        ZipArchiveOutputStream out = new ZipArchiveOutputStream(zip);
        out.setEncoding("GBK");
        for (String name : new String[] { "docs/文档.txt", "top.txt" }) {
            out.putArchiveEntry(new ZipArchiveEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeArchiveEntry();
        }
        out.close();
        FileDatabase db = new FileDatabase(host).open();
        db.insertArchiver(zip.getPath());
        db.close();
        final ArchiveActivity archives = MediaScreens.open(TestApp.current(host), R.id.archiveLinearLayout, ArchiveActivity.class);
        MediaScreens.await(() -> archives.fileAdapter.getCount() == 1);
        archives.listView.performItemClick(null, 0, 0);
        final ArchiveBrowseActivity browse = Robolectric.buildActivity(ArchiveBrowseActivity.class,
                MediaScreens.started(archives)).setup().get();
        MediaScreens.await(() -> browse.listView.getAdapter() != null);
        assertEquals(2, browse.adapter.getCount());
        assertEquals("docs/", ((ArchiveItem) browse.adapter.getItem(0)).getName());

        browse.listView.performItemClick(null, 0, 0);
        assertEquals("文档.txt", ((ArchiveItem) browse.adapter.getItem(0)).getName());
        browse.listView.performItemClick(null, 0, 0);
        MediaScreens.await(() -> shadowOf(browse).peekNextStartedActivity() != null);
        Intent open = shadowOf(browse).getNextStartedActivity();
        assertEquals("text/plain", open.getType());
        assertEquals("docs/文档.txt", new BufferedReader(new InputStreamReader(
                new FileInputStream(open.getData().getPath()), "UTF-8")).readLine());

        browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, browse.adapter.getCount());
    }

    @Test
    public void compressedTarListsItsEntriesAndSingleGzItsFile() throws Exception {
        TestApp.launch();
        File tgz = new File(TestApp.card, "b.tar.gz");
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tgz)));
        TarArchiveEntry entry = new TarArchiveEntry("in/tar.txt");
        entry.setSize(1);
        tar.putArchiveEntry(entry);
        tar.write('x');
        tar.closeArchiveEntry();
        tar.close();
        File gz = new File(TestApp.card, "notes.txt.gz");
        new GzipCompressorOutputStream(new FileOutputStream(gz)).close();
        for (File archive : new File[] { tgz, gz }) {
            final ArchiveBrowseActivity browse = Robolectric.buildActivity(ArchiveBrowseActivity.class,
                    new Intent().setData(Uri.fromFile(archive))).setup().get();
            MediaScreens.await(() -> browse.listView.getAdapter() != null);
            assertEquals(1, browse.adapter.getCount());
            assertEquals(archive == gz ? "notes.txt" : "in/", ((ArchiveItem) browse.adapter.getItem(0)).getName());
        }
    }

    @Test
    public void anArchiveThatIsNotGzipClosesTheDialogWithAnError() throws Exception {
        TestApp.launch();
        File broken = new File(TestApp.card, "c.tar.gz");
        new FileOutputStream(broken).write("plain text".getBytes("UTF-8"));
        final ArchiveBrowseActivity browse = Robolectric.buildActivity(ArchiveBrowseActivity.class,
                new Intent().setData(Uri.fromFile(broken))).setup().get();
        MediaScreens.await(() -> !browse.progressDialog.isShowing());
        assertEquals(browse.getString(R.string.extract_error), ShadowToast.getTextOfLatestToast());
    }
}
