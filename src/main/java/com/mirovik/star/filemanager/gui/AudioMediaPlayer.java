/*
 * MediaPlayer that prepares asynchronously and records when preparation finishes, forwarding
 * prepared, error and completion events to the activity.
 */
package com.mirovik.star.filemanager.gui;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

final class AudioMediaPlayer extends MediaPlayer
  implements MediaPlayer.OnPreparedListener
{
  AudioPlayerActivity activity;
  boolean prepared = false;

  private AudioMediaPlayer()
  {
  }

  AudioMediaPlayer(byte unused)
  {
    this();
  }

  /**
   * attachActivity must run first, because the activity is the Context for setDataSource.
   * prepareAsync returns at once, and onPrepared follows later.
   */
  public final void setSource(Uri uri)
    throws IOException
  {
    setDataSource(this.activity, uri);
    prepareAsync();
  }

  public final void attachActivity(AudioPlayerActivity audioPlayerActivity)
  {
    this.activity = audioPlayerActivity;
    setOnPreparedListener(this);
    setOnErrorListener(this.activity);
    setOnCompletionListener(this.activity);
  }

  final boolean isPrepared()
  {
    return this.prepared;
  }

  @Override
  public final void onPrepared(MediaPlayer player)
  {
    this.prepared = true;
    this.activity.onPrepared(player);
  }
}
