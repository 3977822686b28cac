package com.mirovik.star.filemanager.gui;

/**
 * Task that hides the image viewer's on-screen controls when run, for example when posted to a
 * handler.
 */
final class ImagesViewerRefreshRunnable implements Runnable {
    final ImagesViewerActivity activity;

    ImagesViewerRefreshRunnable(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.hideControls();
    }
}
