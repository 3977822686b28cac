package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.task.CacheScanner;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TempFileCleanActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private TempFileCleanActivity open() throws Exception {
        File card = TestCard.mount();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        FileManagerActivity host = TestApp.launch();
        CategoriesBrowserActivity tab = TestApp.current(host);
        tab.findViewById(R.id.storageLinearLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.akeyCleanButton).performClick();
        return Robolectric.buildActivity(TempFileCleanActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void theCleanerFindsTheTrashAndDeletesIt() throws Exception {
        File card = TestCard.mount();
        File log = TestCard.write(new File(card, "error.log"), 10);
        File thumb = TestCard.write(new File(card, "app/.thumbnails/1.jpg"), 20);
        File notes = TestCard.write(new File(card, "app/notes.txt"), 40);
        TempFileCleanActivity cleaner = open();

        assertTrue(TestCard.until(() -> cleaner.startButton.getVisibility() == View.VISIBLE
                && !CacheScanner.getInstance().isRunning()));
        assertEquals(app.getString(R.string.trach_file_folder_desc, 2, 1), cleaner.resultScanText.getText().toString());
        assertTrue(cleaner.cleanButton.isEnabled());
        cleaner.cleanButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        assertTrue(TestCard.until(() -> !cleaner.cleanButton.isEnabled()));
        assertEquals(app.getString(R.string.cleanup_for_you, 2, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(log.exists() || thumb.getParentFile().exists());
        assertTrue(notes.exists());
    }

    @Test
    public void backStopsTheScan() throws Exception {
        File card = TestCard.mount();
        for (int i = 0; i < 100; i++) {
            TestCard.write(new File(card, "logs/" + i + ".log"), 1);
        }
        TempFileCleanActivity cleaner = open();
        assertTrue(TestCard.until(() -> CacheScanner.getInstance().isRunning()));

        cleaner.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));

        assertTrue(TestCard.until(() -> !CacheScanner.getInstance().isRunning()));
        assertTrue(CacheScanner.getInstance().getResults().size() < 100);
    }
}
