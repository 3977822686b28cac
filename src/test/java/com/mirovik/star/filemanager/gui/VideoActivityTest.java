package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** The device's media index holds clip.3gp; with stored, the app's own video table holds old.avi. */
    private VideoActivity open(boolean stored) throws Exception {
        FileManagerActivity host = TestApp.launch();
        MediaProvider.scanFile(host.getContentResolver(), TestCard.write(new File(TestApp.card, "Movies/clip.3gp"), 100));
        FileDatabase db = new FileDatabase(host).open();
        if (stored)
            db.insertVideo(TestCard.write(new File(TestApp.card, "old.avi"), 100).getPath(), 3);
        db.close();
        final VideoActivity video = MediaScreens.open(TestApp.current(host), R.id.videoLinearLayout, VideoActivity.class);
        MediaScreens.await(() -> video.fileAdapter.getCount() == (stored ? 2 : 1)
                && !((ReentrantLock) AppConstants.lock).isLocked());
        ShadowLooper.idleMainLooper();
        assertEquals("no \"List is empty\" over a filled list", View.GONE, video.foundText.getVisibility());
        return video;
    }

    @Test
    public void tileListsVideosFiltersOpensAndSetsLoop() throws Exception {
        VideoActivity video = open(true);
        new VideoChoiceListener(video).onClick(new android.app.AlertDialog.Builder(video).create(), 2);
        assertEquals(1, video.fileAdapter.getCount());
        assertEquals("clip.3gp", ((FileInfo) video.fileAdapter.getItem(0)).getFile().getName());

        video.listView.performItemClick(null, 0, 0);
        Intent play = MediaScreens.started(video);
        assertEquals("video/3gpp", play.getType());
        assertEquals(VideoPlayerActivity.class.getName(),
                video.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        RoboMenu menu = new RoboMenu(video);
        video.onPrepareOptionsMenu(menu);
        assertNull("nothing checked: no select all", menu.findItem(12));
        shadowOf(video).clickMenuItem(15);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(video).getBoolean(AppConstants.cyclePlayerKey, false));
    }

    @Test
    public void loaderCancelledBeforeItRunsEndsWithoutError() throws Exception {
        VideoLoadTask task = new VideoLoadTask(open(false));
        task.onRefresh();
        final Throwable[] error = new Throwable[1];
        Thread worker = new Thread(task);
        worker.setUncaughtExceptionHandler((thread, e) -> error[0] = e);
        worker.start();
        worker.join();
        assertNull(error[0]);
    }
}
