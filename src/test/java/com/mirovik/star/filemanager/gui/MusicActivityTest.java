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
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void keepsItsSortForTheNextOpeningAndHintsLongPressThreeTimes() throws Exception {
        FileManagerActivity host = TestApp.launch();
        String[] names = { "b.mp3", "a.mp3", "c.mp3" }; // oldest first
        for (int i = 0; i < names.length; i++) {
            File song = TestCard.write(new File(TestApp.card, names[i]), 100);
            song.setLastModified(System.currentTimeMillis() + i * 60000);
            MediaProvider.scanFile(host.getContentResolver(), song);
        }
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            final MusicActivity music = MediaScreens.open(TestApp.current(host), R.id.musicLinearLayout, MusicActivity.class);
            MediaScreens.await(() -> music.fileAdapter.getCount() == 3);
            assertEquals(i < 3, ShadowToast.showedToast(music.getString(R.string.long_press_and_set_ringtones)));
            // newest first until the first opening switches to names in ascending order
            assertEquals(i == 0 ? "c.mp3" : "a.mp3", ((FileInfo) music.fileAdapter.getItem(0)).getFile().getName());
            if (i == 0) {
                music.findViewById(R.id.sortLinearLayout).performClick();
                music.onItemSelected(music.findViewById(R.id.fileSpinner), null, 1, 1); // the spinner's name entry
            }
        }
    }
}
