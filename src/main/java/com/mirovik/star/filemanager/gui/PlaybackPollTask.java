/*
 * Polls every 250 ms on the controller's handler until the video view reports playing, then hides
 * the progress indicator. Each poll reposts the controller's pollRunnable.
 */
package com.mirovik.star.filemanager.gui;

import android.view.View;

final class PlaybackPollTask implements Runnable {
    final VideoPlayerController controller;
    PlaybackPollTask(final VideoPlayerController controller) {
        this.controller = controller;
    }
    @Override
    public final void run() {
        // Only hide the progress indicator when the video starts playing
        if (controller.videoView.isPlaying()) {
            controller.progressIndicator.setVisibility(View.GONE);
        } else {
            controller.handler.postDelayed(controller.pollRunnable, 250);
        }
    }
}
