package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.database.FileDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeleteRunnableTest {

    @Test
    public void takesEachDeletedFileOffItsCountAndSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = TestCard.mount();
        File folder = new File(root, "old");
        File doc = TestCard.write(new File(folder, "a.pdf"), 100);
        TestCard.write(new File(folder, "b.jpg"), 200);
        File video = TestCard.write(new File(folder, "sub/c.flv"), 300);
        MediaProvider.scanFile(app.getContentResolver(), new File(folder, "b.jpg"));
        FileDatabase db = new FileDatabase(app).open();
        db.insertDocument(doc.getAbsolutePath(), 0);
        db.insertVideo(video.getAbsolutePath(), 0);
        FileManagerApplication.setAdapter(new LayoutSpacing(5, 0, 0, 5, 0, 5, 0, 0, 0));
        FileManagerApplication.setListAdapter(new StorageStats(1000, 0, 0, 1000, 1000, 0));
        final int[] failures = { -1 };
        ArrayList<FileInfo> items = new ArrayList<FileInfo>();
        items.add(new FileInfo(folder, 0));

        new DeleteRunnable(items, new DeleteCallback() {
            public void onItemDeleted(FileInfo fileInfo) { }
            public void onFileDeleted(String path) { }
            public void onProgress(int failCount) { failures[0] = failCount; }
        }, db, (FileManagerApplication) app).run();

        assertFalse(folder.exists());
        assertEquals(0, failures[0]);
        LayoutSpacing counts = FileManagerApplication.getAdapter();
        StorageStats sizes = FileManagerApplication.getListAdapter();
        assertEquals(4, counts.getLeft());
        assertEquals(4, counts.getBottom());
        assertEquals(4, counts.getPaddingTop());
        assertEquals(900, sizes.getTotal());
        assertEquals(800, sizes.getCached());
        assertEquals(700, sizes.getBuffered());
        Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, images.getCount());
        images.close();
        db.open();
        Cursor stats = db.queryStatistics();
        stats.moveToFirst();
        assertEquals(900, stats.getLong(1));
        stats.close();
        db.close();
    }
}
