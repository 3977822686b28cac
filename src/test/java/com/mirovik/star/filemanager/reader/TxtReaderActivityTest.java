package com.mirovik.star.filemanager.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtReaderActivityTest {

    /** Opens book.txt from the files tab, as a user taps it there. */
    static ActivityController<TxtReaderActivity> openBook() throws Exception {
        FileManagerActivity host = TestApp.launch();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Paragraph ").append(i).append(" of the book.\n");
        }
        FileOutputStream out = new FileOutputStream(new File(TestApp.card, "book.txt"));
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        host.findViewById(R.id.filesTabButton).performClick();
        ShadowLooper.idleMainLooper();
        BaseActivity files = TestApp.current(host);
        for (int i = 0; i < files.fileAdapter.getCount(); i++) {
            FileInfo info = (FileInfo) files.fileAdapter.getItem(i);
            if (info.getFile() != null && info.getFile().getName().equals("book.txt")) {
                files.listView.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(files).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TxtReaderActivity.class, view).setup();
    }

    static void tap(TxtReaderActivity reader, float x) {
        long now = SystemClock.uptimeMillis();
        reader.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        reader.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void readsPagesTurnedByTapsWithBarsAndProgress() throws Exception {
        ActivityController<TxtReaderActivity> controller = openBook();
        TxtReaderActivity reader = controller.get();
        assertEquals(0, reader.textRenderer.getPageStart());
        int firstEnd = reader.textRenderer.getPageEnd();

        tap(reader, reader.screenWidth - 5);
        assertEquals(firstEnd, reader.textRenderer.getPageStart());
        assertTrue(reader.progressSeekBar.getProgress() > 0);
        tap(reader, 5);
        assertEquals(0, reader.textRenderer.getPageStart());

        tap(reader, reader.screenWidth / 2);
        assertEquals(View.VISIBLE, reader.topLayout.getVisibility());
        assertEquals(View.VISIBLE, reader.bottomLayout.getVisibility());

        reader.findViewById(R.id.progressBarLinearLayout).performClick();
        reader.progressSeekBar.setProgress(500);
        reader.onStopTrackingTouch(reader.progressSeekBar);
        assertEquals(0.5, reader.textRenderer.getProgress(), 0.02);

        for (int theme : new int[] { R.id.chineseLnkImage, R.id.kraftImage, R.id.pinkImage }) {
            reader.findViewById(theme).performClick();
            int paper = reader.pageBitmap.getPixel(1, 1);
            assertTrue("black text stays readable", Color.red(paper) + Color.green(paper) + Color.blue(paper) > 510);
        }
        reader.findViewById(R.id.blackImage).performClick();
        reader.findViewById(R.id.readSettingLinearLayout).performClick();
        SeekBar size = (SeekBar) reader.findViewById(R.id.sizeSeekBar);
        size.setProgress(6);
        reader.onStopTrackingTouch(size);
        controller.pause().stop();
        SharedPreferences prefs = reader.getSharedPreferences("sndatxtreader", 0);
        assertEquals(3, prefs.getInt("THEMETYPE", 0));
        assertEquals(30, prefs.getInt("fontsize", 0));
    }
}
