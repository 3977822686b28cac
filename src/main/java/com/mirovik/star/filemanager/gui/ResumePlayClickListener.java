/*
 * Resume-dialog button that seeks the video to the saved bookmark and then starts it. Seeking
 * first makes playback begin at the bookmark.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Resume playing the video
 */
final class ResumePlayClickListener implements DialogInterface.OnClickListener {
    final VideoPlayerController controller;
    private final Integer position;

    ResumePlayClickListener(VideoPlayerController videoPlayerController, Integer resumePosition){
        controller = videoPlayerController;
        position = resumePosition;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // position is in milliseconds, as given by the controller's resume lookup.
        controller.videoView.seekTo(position);
        controller.videoView.start();
    }
}
