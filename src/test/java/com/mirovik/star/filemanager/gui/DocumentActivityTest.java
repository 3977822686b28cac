package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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

        ((Spinner) docs.findViewById(R.id.fileSpinner)).setSelection(1); // by name, descending
        ShadowLooper.idleMainLooper();
        assertEquals("[paper.pdf, new.doc, notes.txt]", names(docs));
        docs.onItemLongClick(docs.listView, null, 0, 0);
        docs.onContextItemSelected(new RoboMenuItem(17));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.renameEditText)).setText("a-memo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[new.doc, notes.txt, a-memo.pdf]", names(docs));
    }

    private static String names(DocumentActivity docs) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < docs.fileAdapter.getCount(); i++)
            names.add(((FileInfo) docs.fileAdapter.getItem(i)).getFile().getName());
        return names.toString();
    }
}
