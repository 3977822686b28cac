package com.mirovik.star.filemanager.task;

import android.os.Environment;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.database.FileDatabaseBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gives a test a mounted card with its public folders under one root, the media provider the
 * device would have, and fresh copies of the app's static singletons.
 */
public final class TestCard {

    public static File mount() throws Exception {
        File root = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        FileManagerApplication.setAdapter(null);
        FileManagerApplication.setListAdapter(null);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return root;
    }

    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
