/*
 * Seeks the player as the user drags the bar. userSeeking is raised during the touch so the
 * progress updater stops moving the bar.
 */
package com.mirovik.star.filemanager.gui;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final AudioPlayerActivity activity;

	SeekBarListener(AudioPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates from setProgress arrive with fromUser false and cause no seek.
		if (fromUser) {
			this.activity.audioPlayer.seekTo(progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		this.activity.userSeeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		this.activity.userSeeking = false;
	}
}
