package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Test
    public void tappedSongPlaysWithSeekBarPausesAndGoesOnToTheNextMp3() throws Exception {
        FileManagerActivity host = TestApp.launch();
        for (String name : new String[] { "Band/a.mp3", "Band/b.mp3" }) {
            File song = TestCard.write(new File(TestApp.card, name), 100);
            MediaProvider.scanFile(host.getContentResolver(), song);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.fromFile(song)),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        final MusicActivity music = MediaScreens.open(TestApp.current(host), R.id.musicLinearLayout, MusicActivity.class);
        MediaScreens.await(() -> music.fileAdapter.getCount() == 2);
        String first = ((FileInfo) music.fileAdapter.getItem(0)).getFile().getName().replace(".mp3", "");
        music.listView.performItemClick(null, 0, 0);
        final AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class,
                MediaScreens.started(music)).setup().get();
        MediaScreens.await(() -> player.audioPlayer.isPlaying());
        assertEquals(first, player.titleView.getText().toString());
        assertEquals("<unknown>", player.subtitleView.getText().toString());
        assertEquals(View.VISIBLE, player.subtitleView.getVisibility());
        assertEquals(5000, player.seekBar.getMax());

        shadowOf(player.audioPlayer).setCurrentPosition(2000);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(player.seekBar.getProgress() >= 2000);
        player.findViewById(R.id.playpause).performClick();
        assertFalse(player.audioPlayer.isPlaying());

        player.onCompletion(player.audioPlayer);
        MediaScreens.await(() -> player.audioPlayer.isPlaying());
        assertEquals(first.equals("a") ? "b" : "a", player.titleView.getText().toString());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlaylistOfUnplayableSongsClosesThePlayer() throws Exception {
        FileManagerActivity host = TestApp.launch();
        DataSource[] sources = new DataSource[2];
        Uri first = null;
        for (int i = 0; i < 2; i++) {
            File song = TestCard.write(new File(TestApp.card, "Band/" + i + ".mp3"), 100);
            MediaProvider.scanFile(host.getContentResolver(), song);
            sources[i] = DataSource.toDataSource(host, Uri.fromFile(song));
            first = first == null ? Uri.fromFile(song) : first;
        }
        ShadowMediaPlayer.addMediaInfo(sources[0], new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addException(sources[1], new IOException("unreadable"));
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, first).putExtra("isPlayMp3", true)).setup().get();
        ShadowMediaPlayer.addException(sources[0], new IOException("unreadable"));

        player.onCompletion(player.audioPlayer);
        assertTrue(player.isFinishing());
    }
}
