package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Plays the next video when the resume dialog is cancelled.
 */
final class ResumeDialogCancelListener implements DialogInterface.OnCancelListener {
    final VideoPlayerController controller;
    ResumeDialogCancelListener(final VideoPlayerController controller){
        this.controller = controller;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Skips the current video. With fewer than two videos, playNext returns and nothing
        // starts.
        controller.playNext();
    }
}
