package com.mirovik.star.filemanager.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdCardObserverTest {

    @Test
    public void aNewArchiveApkOrDocumentIsRecordedAndCounted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileManagerActivity host = TestApp.launch();
        assertTrue(TestCard.until(() -> MediaScanner.getInstance(app).isRunning()));
        assertTrue(TestCard.until(() -> !MediaScanner.getInstance(app).isRunning()));
        SdCardObserver watcher = new SdCardObserver(TestApp.card.getAbsolutePath(), host);
        watcher.startWatching();
        File[] files = { TestCard.write(new File(TestApp.card, "new.zip"), 300),
                TestCard.write(new File(TestApp.card, "Download/new.apk"), 200),
                TestCard.write(new File(TestApp.card, "Download/new.pdf"), 100) };

        for (File file : files) {
            watcher.onEvent(FileObserver.ATTRIB, file.getAbsolutePath());
        }

        assertEquals(1, FileManagerApplication.getAdapter().getRight());
        assertEquals(1, FileManagerApplication.getAdapter().getTop());
        assertEquals(1, FileManagerApplication.getAdapter().getLeft());
        assertEquals(300, FileManagerApplication.getListAdapter().getFree());
        assertEquals(200, FileManagerApplication.getListAdapter().getUsed());
        assertEquals(100, FileManagerApplication.getListAdapter().getTotal());
        FileDatabase db = new FileDatabase(app).open();
        Cursor stats = db.queryStatistics();
        stats.moveToFirst();
        assertEquals(300, stats.getLong(3));
        assertEquals(1, stats.getInt(10));
        stats.close();
        Cursor archives = db.findArchiversByPath(files[0].getAbsolutePath());
        assertEquals(1, archives.getCount());
        archives.close();
        db.close();
        watcher.stopWatching();
    }
}
