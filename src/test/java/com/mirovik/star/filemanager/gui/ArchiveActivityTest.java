package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    @Test
    public void tileListsArchivesFiltersOpensAndExtracts() throws Exception {
        FileManagerActivity host = TestApp.launch();
        FileDatabase db = new FileDatabase(host).open();
        for (String name : new String[] { "a.zip", "b.rar" })
            db.insertArchiver(TestCard.write(new File(TestApp.card, name), 10).getPath());
        db.insertArchiver(new File(TestApp.card, "gone.zip").getPath());
        db.close();
        final ArchiveActivity archives = MediaScreens.open(TestApp.current(host), R.id.archiveLinearLayout, ArchiveActivity.class);
        MediaScreens.await(() -> archives.fileAdapter.getCount() == 2);

        new ArchiveChoiceListener(archives).onClick(new android.app.AlertDialog.Builder(archives).create(), 4);
        assertEquals(1, archives.fileAdapter.getCount());
        archives.listView.performItemClick(null, 0, 0);
        assertEquals("application/rar", MediaScreens.started(archives).getType());

        new ArchiveChoiceListener(archives).onClick(new android.app.AlertDialog.Builder(archives).create(), 1);
        assertEquals("a.zip", ((FileInfo) archives.fileAdapter.getItem(0)).getFile().getName());
        archives.listView.performItemClick(null, 0, 0);
        assertEquals(ArchiveBrowseActivity.class.getName(), MediaScreens.started(archives).getComponent().getClassName());

        archives.onItemLongClick(archives.listView, null, 0, 0);
        archives.onContextItemSelected(new RoboMenuItem(8));
        Intent extract = MediaScreens.started(archives);
        assertEquals(FileManagerActivity.class.getName(), extract.getComponent().getClassName());
        assertTrue(extract.getBooleanExtra("ExtraExtract", false));
    }
}
