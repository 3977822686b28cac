package com.mirovik.star.filemanager.observer;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;

/**
 * Takes the place of Robolectric's FileObserver, which opens an inotify instance for each observer
 * and never frees it: the app makes one for the card and each of its folders at every start, and
 * the suite runs out of the 128 the user may hold. Tests hand the card's events to onEvent.
 */
@Implements(FileObserver.class)
public class QuietFileObserver {

    @Implementation
    protected void __constructor__(String path, int mask) {
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
    }

    @Implementation
    protected void startWatching() {
    }

    @Implementation
    protected void stopWatching() {
    }
}
