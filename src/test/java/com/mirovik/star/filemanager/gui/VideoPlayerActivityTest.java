package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Before
    public void twoVideosOnTheCard() throws Exception {
        ContentResolver resolver = TestApp.launch().getContentResolver();
        MediaProvider.scanFile(resolver, TestCard.write(new File(TestApp.card, "Movies/a.mp4"), 100));
        MediaProvider.scanFile(resolver, TestCard.write(new File(TestApp.card, "Movies/b.mp4"), 100));
    }

    /** Plays the first video as another app's VIEW of its media Uri, with this bookmark saved. */
    private ActivityController<VideoPlayerActivity> play(int bookmark, int duration) {
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);
        values.put("duration", duration);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
        assertEquals(VideoPlayerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(VideoPlayerActivity.class, view).setup();
    }

    @Test
    public void resumesAtTheBookmarkSavesItAndPlaysTheNextVideo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppConstants.cyclePlayerKey, true).commit();
        ActivityController<VideoPlayerActivity> controller = play(60000, 300000);
        VideoView video = controller.get().findViewById(R.id.surface_view);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Resume playing from 1:00?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isPlaying());
        assertEquals(60000, video.getCurrentPosition());

        video.seekTo(90000);
        ShadowVideoView shadow = shadowOf(video);
        shadow.setDuration(310000);
        controller.pause();
        Cursor saved = controller.get().getContentResolver().query(Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), new String[] { "bookmark", "duration" }, null, null, null);
        saved.moveToFirst();
        assertEquals(90000, saved.getInt(0));
        assertEquals(310000, saved.getInt(1));
        saved.close();

        controller.resume();
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(shadow.getVideoURIString().matches("file:.*/Movies/[ab]\\.mp4"));
        assertTrue(video.isPlaying());
    }

    @Test
    public void noResumeOfferOutsideTheLimitsAndCompletionFinishesWithoutLoop() {
        for (int[] saved : new int[][] { { 29000, 300000 }, { 60000, 119000 }, { 271000, 300000 } }) {
            ShadowAlertDialog.reset();
            ActivityController<VideoPlayerActivity> controller = play(saved[0], saved[1]);
            assertNull(ShadowAlertDialog.getLatestDialog());
            shadowOf((VideoView) controller.get().findViewById(R.id.surface_view)).getOnCompletionListener()
                    .onCompletion(null);
            assertTrue(controller.get().isFinishing());
        }
    }
}
