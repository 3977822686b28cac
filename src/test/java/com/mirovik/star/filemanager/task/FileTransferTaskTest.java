package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> reports = new ArrayList<Object>();
    private File root;
    private File target;

    @Before
    public void setUp() throws Exception {
        root = TestCard.mount();
        target = new File(root, "target");
        target.mkdirs();
    }

    private void transfer(File file, int mode, FileDatabase db) {
        ArrayList<FileInfo> items = new ArrayList<FileInfo>();
        items.add(new FileInfo(file, 0));
        new FileTransferTask(app, target, items, mode, new ValueCallback() {
            public void onValue(int value) { reports.add(value); }
            public void onValue(String text) { reports.add(text); }
        }, db, (FileManagerApplication) app).run();
    }

    @Test
    public void copyGivesAClashingNameTheNextFreeNumber() throws Exception {
        File source = TestCard.write(new File(root, "a.txt"), 3);
        TestCard.write(new File(target, "a.txt"), 1);
        TestCard.write(new File(target, "a(1).txt"), 1);

        transfer(source, 2, new FileDatabase(app));

        assertTrue(source.exists());
        assertEquals(3, new File(target, "a(2).txt").length());
        assertEquals(app.getString(com.mirovik.star.filemanager.R.string.make_file)
                + new File(target, "a(2).txt").getAbsolutePath(), reports.get(0));
        assertEquals(1, reports.get(1));
    }

    @Test
    public void aFolderIsNotCopiedIntoItsOwnSubfolder() throws Exception {
        File box = new File(root, "box");
        target = new File(box, "inner");
        target.mkdirs();

        transfer(box, 2, new FileDatabase(app));

        assertEquals(0, target.list().length);
    }

    @Test
    public void moveTakesTheSourceAndItsRecordAlong() throws Exception {
        File source = TestCard.write(new File(root, "docs/b.pdf"), 5);
        FileDatabase db = new FileDatabase(app).open();
        db.insertDocument(source.getAbsolutePath(), 0);

        transfer(source.getParentFile(), 1, db);

        File moved = new File(target, "docs/b.pdf");
        assertFalse(source.getParentFile().exists());
        assertEquals(5, moved.length());
        db.open();
        Cursor row = db.findDocumentsByPath(moved.getAbsolutePath());
        assertEquals(1, row.getCount());
        row.close();
        db.close();
    }
}
