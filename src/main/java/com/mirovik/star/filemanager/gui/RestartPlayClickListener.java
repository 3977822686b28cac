/*
 * Resume-dialog button that starts the video without seeking, unlike ResumePlayClickListener, so
 * the saved bookmark is not used.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Don't resume, but restart playing the video.
 */
final class RestartPlayClickListener implements DialogInterface.OnClickListener {
    final VideoPlayerController controller;
    RestartPlayClickListener(final VideoPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        controller.videoView.start();
    }
}
