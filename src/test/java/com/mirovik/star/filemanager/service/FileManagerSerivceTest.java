package com.mirovik.star.filemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.gui.CategoriesBrowserActivity;
import com.mirovik.star.filemanager.observer.SdCardObserver;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerSerivceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private String text(Notification notification, int id) {
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void theNotificationShowsStorageAndSizesAndFollowsTheCard() throws Exception {
        File card = TestCard.mount();
        TestCard.write(new File(card, "Music/song.mp3"), 3000);
        MediaProvider.scanVolume(app);
        FileManagerActivity host = TestApp.launch();
        CategoriesBrowserActivity tab = TestApp.current(host);
        assertTrue(TestCard.until(() -> !MediaScanner.getInstance(app).isRunning()
                && "Music(1)".equals(((TextView) tab.findViewById(R.id.musicGridText)).getText().toString())));

        Intent start = shadowOf(host).getNextStartedService();
        ServiceController<FileManagerSerivce> controller = Robolectric.buildService(FileManagerSerivce.class, start);
        FileManagerSerivce service = controller.create().startCommand(0, 1).get();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.music) + ":" + Formatter.formatFileSize(app, 3000), text(shown, R.id.musicText));
        assertEquals(FileManagerActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        TestCard.write(new File(card, "Documents/report.pdf"), 5000);
        MediaScanner.getInstance(app).start();
        assertTrue(TestCard.until(() -> MediaScanner.getInstance(app).isRunning()));
        assertTrue(TestCard.until(() -> !MediaScanner.getInstance(app).isRunning()));
        controller.withIntent(new Intent(start).putExtra("ExtraUpdateIconInfo", true)).startCommand(0, 2);
        assertEquals(app.getString(R.string.document) + ":" + Formatter.formatFileSize(app, 5000),
                text(shown, R.id.documentText));
        SdCardObserver watcher = service.fileWatcher;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        ShadowLooper.idleMainLooper();
        assertEquals(Formatter.formatFileSize(app, 400L * 4096) + "/" + Formatter.formatFileSize(app, 1000L * 4096),
                text(shown, R.id.sdcardStorageState));
        assertNotSame(watcher, service.fileWatcher);
    }
}
