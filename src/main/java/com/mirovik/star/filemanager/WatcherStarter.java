/*
 * Runnable that reads the activity's fileObserver field only when run, so an observer assigned
 * after construction is still started; copying it into a local keeps the null check and the call
 * on the same object.
 */
package com.mirovik.star.filemanager;

import android.os.FileObserver;

// Starts the activity's file observer, if one is set.
final class WatcherStarter implements Runnable {
    final FileManagerActivity activity;

    WatcherStarter(FileManagerActivity fma) {
        this.activity = fma;
    }

    @Override
    public final void run() {
        FileObserver fo = this.activity.fileObserver;
        if (fo != null) {
            fo.startWatching();
        }
    }
}
