package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailStorageActivityTest {

    @Test
    public void theMenusDetailsShowTheSizesAndFollowTheScanner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File card = TestCard.mount();
        TestCard.write(new File(card, "Music/song.mp3"), 3000);
        MediaProvider.scanVolume(app);
        FileManagerActivity host = TestApp.launch();
        CategoriesBrowserActivity tab = TestApp.current(host);
        assertTrue(TestCard.until(() -> "Music(1)".equals(tab.musicGridText.getText().toString())
                && !MediaScanner.getInstance(app).isRunning()));

        host.onOptionsItemSelected(new RoboMenuItem(3));
        DetailStorageActivity details = Robolectric.buildActivity(DetailStorageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        assertEquals(app.getString(R.string.music) + " " + Formatter.formatFileSize(app, 3000),
                details.musicText.getText().toString());
        Bitmap chart = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.storageDataImage)).getDrawable()).getBitmap();
        assertNotEquals("the slices show through the cover", chart.getPixel(54, 5), chart.getPixel(54, 25));
        TestCard.write(new File(card, "Documents/report.pdf"), 5000);
        MediaScanner.getInstance(app).start();
        assertTrue(TestCard.until(() -> (app.getString(R.string.docustr) + " " + Formatter.formatFileSize(app, 5000))
                .equals(details.documentText.getText().toString())));
    }
}
