package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.RingtoneManager;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    @Test
    public void tileListsSongsFiltersPlaysAndSetsAlarm() throws Exception {
        FileManagerActivity host = TestApp.launch();
        ContentResolver resolver = host.getContentResolver();
        for (String name : new String[] { "Band/song.mp3", "Band/beep.wav", "Band/gone.mp3" })
            MediaProvider.scanFile(resolver, TestCard.write(new File(TestApp.card, name), 100));
        new File(TestApp.card, "Band/gone.mp3").delete();
        final MusicActivity music = MediaScreens.open(TestApp.current(host), R.id.musicLinearLayout, MusicActivity.class);
        MediaScreens.await(() -> music.fileAdapter.getCount() == 2);
        assertEquals("Band - <unknown>", ((FileInfo) music.fileAdapter.getItem(0)).getTitle());

        new MusicSortListener(music).onClick(new android.app.AlertDialog.Builder(music).create(), 2);
        assertEquals(1, music.fileAdapter.getCount());
        assertEquals("beep.wav", ((FileInfo) music.fileAdapter.getItem(0)).getFile().getName());

        music.listView.performItemClick(null, 0, 0);
        Intent play = MediaScreens.started(music);
        assertEquals("audio/*", play.getType());
        assertTrue(play.getBooleanExtra("isPlayMp3", false));
        assertEquals(AudioPlayerActivity.class.getName(),
                music.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        music.onItemLongClick(music.listView, null, 0, 0);
        music.onContextItemSelected(new RoboMenuItem(35));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(music, RingtoneManager.TYPE_ALARM));
    }
}
