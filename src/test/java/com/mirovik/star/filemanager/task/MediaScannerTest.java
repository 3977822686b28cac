package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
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
public class MediaScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private final List<LayoutSpacing> updates = new ArrayList<LayoutSpacing>();

    @Before
    public void setUp() throws Exception {
        root = TestCard.mount();
    }

    private MediaScanner scanner() {
        MediaScanner scanner = MediaScanner.getInstance(app);
        scanner.setCallback(new ScanProgressListener() {
            public void onItemUpdated(LayoutSpacing counts) { updates.add(counts); }
            public void onItemAdded(StorageStats sizes) { }
            public void onTotalsChanged(long d, long a, long r, long p, long m, long v) { }
            public void onStatsChanged(int d, int a, int r, int p, int m, int v, int app, int dl, int f) { }
            public void onFinished() { }
        }, true);
        return scanner;
    }

    @Test
    public void countsEachFileInItsCategoryAndSavesTheTotals() throws Exception {
        TestCard.write(new File(root, "Documents/report.pdf"), 100);
        TestCard.write(new File(root, "apps/game.apk"), 200);
        TestCard.write(new File(root, "backup.zip"), 300);
        TestCard.write(new File(root, "DCIM/Camera/a.jpg"), 20000);
        TestCard.write(new File(root, "Music/song.mp3"), 500);
        TestCard.write(new File(root, "Movies/clip.mp4"), 600);
        TestCard.write(new File(root, "Download/setup.bin"), 1);
        MediaProvider.scanVolume(app);

        scanner().run();

        FileDatabase db = new FileDatabase(app).open();
        Cursor stats = db.queryStatistics();
        stats.moveToFirst();
        long[] sizes = { 100, 200, 300, 20000, 500, 600 };
        for (int i = 0; i < sizes.length; i++) {
            assertEquals("size column " + (i + 1), sizes[i], stats.getLong(i + 1));
        }
        // documents, apks, archives, photos, music, videos; then downloads
        for (int i = 8; i <= 13; i++) {
            assertEquals("count column " + i, 1, stats.getInt(i));
        }
        assertEquals(1, stats.getInt(15));
        stats.close();
        db.close();
    }

    @Test
    public void reportsProgressAfterEachPass() throws Exception {
        TestCard.write(new File(root, "DCIM/Camera/a.jpg"), 20000);
        TestCard.write(new File(root, "Movies/clip.mp4"), 600);
        MediaProvider.scanVolume(app);

        scanner().run();

        // the image pass reports before the video pass has counted anything
        LayoutSpacing first = updates.get(0);
        assertEquals(1, first.getBottom());
        assertEquals(0, first.getPaddingTop());
        assertTrue(updates.size() > 4);
    }
}
