package com.mirovik.star.filemanager.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MountReceiverTest {

    @Test
    public void aCardOnItsWayOutStopsTheRunningScan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File card = TestCard.mount();
        for (int i = 0; i < 200; i++) {
            TestCard.write(new File(card, "Documents/" + i + ".txt"), 1);
        }
        MediaScanner scanner = MediaScanner.getInstance(app);
        // a screen listening makes the scanner pause after each new file, as it does on the device
        scanner.setCallback(new ScanProgressListener() {
            public void onStatsChanged(int d, int a, int r, int p, int v, int m, int o, int t, int f) { }
            public void onTotalsChanged(long d, long a, long r, long p, long v, long m) { }
            public void onItemAdded(StorageStats item) { }
            public void onItemUpdated(LayoutSpacing item) { }
            public void onFinished() { }
        }, false);
        scanner.start();
        assertTrue(TestCard.until(() -> scanner.isRunning()));

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
        ShadowLooper.idleMainLooper();

        assertTrue(TestCard.until(() -> !scanner.isRunning()));
        FileDatabase db = new FileDatabase(app).open();
        Cursor documents = db.queryDocuments();
        assertTrue(documents.getCount() < 200);
        documents.close();
        db.close();
    }
}
