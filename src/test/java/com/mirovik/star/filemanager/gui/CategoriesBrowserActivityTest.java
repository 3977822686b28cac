package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CategoriesBrowserActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private FileManagerActivity host;
    private CategoriesBrowserActivity tab;

    private void launch() throws Exception {
        host = TestApp.launch();
        tab = TestApp.current(host);
        scanned();
    }

    /** waits for the scan the tab starts (its progress bar shows) to end. */
    private void scanned() throws Exception {
        assertTrue(TestCard.until(() -> tab.scanProgressBar.getVisibility() == View.VISIBLE));
        assertTrue(TestCard.until(() -> !MediaScanner.getInstance(app).isRunning()
                && tab.scanProgressBar.getVisibility() == View.GONE));
    }

    @Test
    public void theScanCountsTheCardIntoTheTilesAndRefreshCountsAgain() throws Exception {
        launch();
        assertEquals(app.getString(R.string.indexing_files_please_wait), ShadowToast.getTextOfLatestToast());
        assertEquals("Document(0)", tab.documentGridText.getText().toString());
        TestCard.write(new File(TestApp.card, "Documents/report.pdf"), 100);
        TestCard.write(new File(TestApp.card, "DCIM/Camera/a.jpg"), 20000);
        TestCard.write(new File(TestApp.card, "backup.zip"), 300);

        tab.onOptionsItemSelected(new RoboMenuItem(4));
        assertTrue(TestCard.until(() -> MediaScanner.getInstance(app).isRunning()));
        RoboMenu menu = new RoboMenu();
        tab.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(7));

        assertTrue(TestCard.until(() -> tab.scanProgressBar.getVisibility() == View.GONE
                && "Document(1) Photo(1) Archive(1)".equals(tab.documentGridText.getText() + " "
                + tab.photoGridText.getText() + " " + tab.archiveGridText.getText())));
    }

    @Test
    public void aTileOpensItsScreenOnceTheCardIsThere() throws Exception {
        launch();
        int[] tiles = { R.id.documentLinearLayout, R.id.musicLinearLayout, R.id.videoLinearLayout,
                R.id.archiveLinearLayout, R.id.photoLinearLayout, R.id.apkLinearLayout, R.id.appLinearLayout,
                R.id.downloadCenterLinearLayout, R.id.favoritesLinearLayout };
        Class<?>[] screens = { DocumentActivity.class, MusicActivity.class, VideoActivity.class,
                ArchiveActivity.class, PhotoCategoryActivity.class, InstallPackageActivity.class,
                ApplicationActivity.class, com.quararex.recommend.ui.DownloadActivity.class, FavoritesActivity.class };
        for (int i = 0; i < tiles.length; i++) {
            tab.findViewById(tiles[i]).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(104, started.requestCode);
        }
        shadowOf(tab).clearNextStartedActivities();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        tab.findViewById(R.id.photoLinearLayout).performClick();

        assertEquals(null, shadowOf(tab).getNextStartedActivity());
        assertEquals(app.getString(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStorageRowShowsFreeSpaceAndMemoryEveryTenSeconds() throws Exception {
        TestCard.mount();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 500, 500);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300L << 20;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        launch();

        assertEquals(Formatter.formatFileSize(app, 400L * 4096), tab.sdcardStateText.getText().toString());
        assertEquals(Formatter.formatFileSize(app, 500L * 4096), tab.phoneStateText.getText().toString());
        assertEquals(Formatter.formatFileSize(app, 300L << 20), tab.memoryStateText.getText().toString());
        memory.availMem = 200L << 20;
        shadowOf(manager).setMemoryInfo(memory);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Formatter.formatFileSize(app, 200L << 20), tab.memoryStateText.getText().toString());
    }

    @Test
    public void theStorageRowOpensTheDetailsPopupWhoseButtonOpensTheCleaner() throws Exception {
        File card = TestCard.mount();
        TestCard.write(new File(card, "Music/song.mp3"), 3000);
        MediaProvider.scanVolume(app);
        launch();

        tab.findViewById(R.id.storageLinearLayout).performClick();

        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.TextView music = popup.getContentView().findViewById(R.id.musicText);
        assertEquals(Formatter.formatFileSize(app, 3000), music.getText().toString());
        popup.getContentView().findViewById(R.id.akeyCleanButton).performClick();
        assertEquals(TempFileCleanActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSystemScannerFinishingOrTheCardComingBackRescans() throws Exception {
        launch();
        TestCard.write(new File(TestApp.card, "Music/song.mp3"), 3000);

        MediaProvider.scanVolume(app);

        assertTrue(TestCard.until(() -> "Music(1)".equals(tab.musicGridText.getText().toString())
                && !MediaScanner.getInstance(app).isRunning()));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(TestApp.card)));
        assertTrue(TestCard.until(() -> MediaScanner.getInstance(app).isRunning()));
        assertTrue(TestCard.until(() -> !MediaScanner.getInstance(app).isRunning()));
    }
}
