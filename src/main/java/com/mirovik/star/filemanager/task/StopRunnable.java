package com.mirovik.star.filemanager.task;

final class StopRunnable implements Runnable {
    final MediaScanner owner;

    StopRunnable(MediaScanner scanner) {
        owner = scanner;
    }

    /**
     * Calls owner.start(). Nothing here stops the scanner.
     */
    public final void run() {
        owner.start();
    }
}
