package com.mirovik.star.filemanager.task;

final class RescanRunnable implements Runnable {
    final MediaScanner owner;

    RescanRunnable(MediaScanner scanner) {
        owner = scanner;
    }

    /**
     * Calls owner.start(). Nothing here stops the scanner.
     */
    public final void run() {
        owner.start();
    }
}
