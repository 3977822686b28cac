/*
 * Pauses the player when audio focus is lost. On regain it resumes only if the pause came from a
 * transient loss, then refreshes the play/pause button.
 */
package com.mirovik.star.filemanager.gui;

import android.media.AudioManager;

final class AudioFocusListener
	implements AudioManager.OnAudioFocusChangeListener
{
	final AudioPlayerActivity activity;

	AudioFocusListener(AudioPlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (this.activity.audioPlayer == null) {
			this.activity.audioManager.abandonAudioFocus(this);
			return;
		}
		switch (focusChange) {
		// -3 and -2 are transient losses; the flag marks the pause so that a later gain resumes
		// playback.
		case -3:
		case -2:
			if (this.activity.audioPlayer.isPlaying()) {
				this.activity.pausedByFocusLoss = true;
				this.activity.audioPlayer.pause();
			}

			break;
		case -1:
			this.activity.pausedByFocusLoss = false;
			this.activity.audioPlayer.pause();

			break;
		case 1:
			if (this.activity.pausedByFocusLoss) {
				this.activity.pausedByFocusLoss = false;
				this.activity.startPlayback();
			}

			break;
		}

		this.activity.updatePlayPauseButton();
	}
}
