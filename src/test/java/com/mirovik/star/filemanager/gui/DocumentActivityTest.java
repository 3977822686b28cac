package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    @Test
    public void tileListsDocumentsFiltersOpensAndRefreshes() throws Exception {
        FileManagerActivity host = TestApp.launch();
        FileDatabase db = new FileDatabase(host).open();
        db.insertDocument(TestCard.write(new File(TestApp.card, "notes.txt"), 10).getPath(), 1);
        db.insertDocument(TestCard.write(new File(TestApp.card, "paper.pdf"), 10).getPath(), 5);
        db.close();
        final DocumentActivity docs = MediaScreens.open(TestApp.current(host), R.id.documentLinearLayout, DocumentActivity.class);
        MediaScreens.await(() -> docs.fileAdapter.getCount() == 2);

        new FilterChoiceListener(docs).onClick(new android.app.AlertDialog.Builder(docs).create(), 5);
        assertEquals(1, docs.fileAdapter.getCount());
        assertEquals("paper.pdf", ((FileInfo) docs.fileAdapter.getItem(0)).getFile().getName());
        docs.listView.performItemClick(null, 0, 0);
        assertEquals("application/pdf", MediaScreens.started(docs).getType());

        new FilterChoiceListener(docs).onClick(new android.app.AlertDialog.Builder(docs).create(), 0);
        TestCard.write(new File(TestApp.card, "new.doc"), 10);
        shadowOf(docs).clickMenuItem(4);
        assertEquals(View.VISIBLE, docs.loadProgressBar.getVisibility());
        MediaScreens.await(() -> docs.loadProgressBar.getVisibility() == View.GONE && docs.fileAdapter.getCount() == 3);
    }
}
