package com.mirovik.star.filemanager.task;

final class RescanRunnable implements Runnable {
    final MediaScanner owner;

    RescanRunnable(MediaScanner scanner) {
        owner = scanner;
    }

    /**
     * Starts the next pass. MediaScanner posts this as its hourly rescan after each pass ends.
     */
    public final void run() {
        owner.start();
    }
}
