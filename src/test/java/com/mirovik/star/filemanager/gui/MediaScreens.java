package com.mirovik.star.filemanager.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Opens a category screen from its tile on the main screen, as a user does, and waits on its loader. */
final class MediaScreens {

    /** Taps a view of the screen (a tile of the categories tab) and builds the activity it starts. */
    static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(type, started(from)).setup().get();
    }

    static Intent started(Activity from) {
        ShadowLooper.idleMainLooper();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper until the worker threads have given their result. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!done.call())
            throw new AssertionError("timed out");
    }
}
