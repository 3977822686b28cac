/*
 * Moves the seek bar to the playback position every 200 ms, skipping the update while the user
 * drags or while duration is zero.
 */
package com.mirovik.star.filemanager.gui;

final class ProgressUpdater implements Runnable {
	final AudioPlayerActivity activity;

	ProgressUpdater(AudioPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if ((this.activity.audioPlayer != null) && (!this.activity.userSeeking) && (this.activity.duration != 0)) {
			int p = this.activity.audioPlayer.getCurrentPosition();
			int total = this.activity.duration;
			this.activity.seekBar.setProgress(this.activity.audioPlayer.getCurrentPosition());
		}

		// Clearing every pending callback and message first keeps only one updater queued.
		this.activity.handler.removeCallbacksAndMessages(null);
		this.activity.handler.postDelayed(new ProgressUpdater(this.activity), 200L);
	}
}
