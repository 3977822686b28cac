package com.mirovik.star.filemanager.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.database.FileDatabaseBase;
import com.mirovik.star.filemanager.receiver.MountCallbackHolder;
import com.mirovik.star.filemanager.receiver.MountReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * Gives a test a mounted card with its public folders under one root, the media provider the
 * device would have, and fresh copies of the app's static singletons.
 */
public final class TestCard {

    private static Application providerApp;

    public static File mount() throws Exception {
        File root = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a trash scan an earlier test left running must end before this test's card
        for (CacheScanner scan = CacheScanner.instance; scan != null && scan.isRunning(); Thread.sleep(10)) {
            scan.stop();
        }
        java.lang.reflect.Field helper = FileDatabaseBase.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        if (MediaScanner.instance != null) { // a pass of an earlier test must not reach this one's screens
            MediaScanner.instance.setCallback(null, false);
            MediaScanner.instance.setListener(null);
            java.lang.reflect.Field worker = MediaScanner.class.getDeclaredField("worker");
            worker.setAccessible(true);
            Thread pass = (Thread) worker.get(MediaScanner.instance);
            MediaScanner.instance.stop();
            if (pass != null)
                pass.join(10000);
            ShadowLooper.idleMainLooper(); // what it posted before it stopped goes to the earlier screens
        }
        MediaScanner.instance = null;
        CacheScanner.instance = null;
        FileActions.instance = null;
        MountCallbackHolder.instance = null; // an earlier test's screen must not hear this card
        AppConstants.lock = new ReentrantLock(); // nor hold this test's database lock
        FileManagerApplication.setAdapter(null);
        FileManagerApplication.setListAdapter(null);
        // the provider of an earlier mount in the same test keeps its rows, as the device's does
        if (providerApp != RuntimeEnvironment.getApplication()) {
            providerApp = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            // Robolectric reads the manifest's receivers without their <data>: give MountReceiver
            // the file scheme the manifest declares, as the device does.
            for (ShadowApplication.Wrapper receiver : shadowOf(providerApp).getRegisteredReceivers()) {
                if (receiver.broadcastReceiver instanceof MountReceiver) {
                    receiver.intentFilter.addDataScheme("file");
                }
            }
        }
        return root;
    }

    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Runs the main looper, its clock included, until the condition holds or about ten seconds pass. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }
}
