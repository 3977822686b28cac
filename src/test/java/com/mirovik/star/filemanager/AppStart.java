package com.mirovik.star.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.receiver.MountReceiver;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.TestCard;

import example.hosts.HostsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in server, mounts target/sdcard as the card
 * with the device's media provider, and starts the app from the manifest's launcher as Android
 * does. On a first launch it goes through the registration screen (privacy ticked, try) and the
 * guide. It prints the texts of each screen it passes and writes target/start.png of the main
 * screen, its current tab drawn where the tab host shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HostsServer server = HostsServer.start(80, new File("target/hosts"));
        try {
            File card = new File("target/sdcard").getAbsoluteFile();
            card.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(card.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(card.toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // the disks' figures as this machine has them (Robolectric reports 0 unless told)
            for (File disk : new File[] { card, Environment.getDataDirectory() })
                ShadowStatFs.registerStats(disk, (int) (card.getTotalSpace() / 4096), (int) (card.getFreeSpace() / 4096),
                        (int) (card.getUsableSpace() / 4096));
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric reads the manifest's receivers without their <data>: MountReceiver gets
            // the file scheme the manifest gives it, as on the device
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
                if (receiver.broadcastReceiver instanceof MountReceiver)
                    receiver.intentFilter.addDataScheme("file");
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            MediaProvider.scanVolume(app);

            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            while (!(screen instanceof FileManagerActivity)) {
                print(screen);
                View tryButton = screen.findViewById(R.id.tryButton);
                if (tryButton != null && tryButton.getVisibility() == View.VISIBLE) {
                    screen.findViewById(R.id.privacyCheckBox).performClick();
                    tryButton.performClick();
                }
                View startButton = screen.findViewById(R.id.startButton);
                if (startButton != null)
                    startButton.performClick();
                ShadowLooper.idleMainLooper();
                Intent next = shadowOf(screen).getNextStartedActivity();
                for (int i = 0; next == null && i < 50; i++) {
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                    next = shadowOf(screen).getNextStartedActivity();
                }
                if (next == null)
                    throw new IllegalStateException(screen.getClass().getSimpleName() + " opened nothing");
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = type == FileManagerActivity.class ? TestApp.host(FileManagerActivity.class, next)
                        : Robolectric.buildActivity(type, next).setup().get();
            }
            FileManagerActivity host = (FileManagerActivity) screen;
            Activity tab = TestApp.current(host);
            // a moment on the screen: the tab reads the statistics row on its worker, then its own
            // index scan (progress bar shown) ends and the storage figures come in
            View progress = tab.findViewById(R.id.scanProgressBar);
            TestCard.until(() -> progress.getVisibility() == View.VISIBLE);
            TestCard.until(() -> !MediaScanner.getInstance(app).isRunning() && progress.getVisibility() == View.GONE);
            ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
            print(host);
            print(tab);
            picture(host, tab, new File("target/start.png"));
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    /** The host's window with the tab's window laid out in the tab content area, as one PNG. */
    private static void picture(Activity host, Activity tab, File file) throws Exception {
        View root = host.getWindow().getDecorView();
        int width = 480, height = 800;
        layout(root, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View content = host.findViewById(android.R.id.tabcontent);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        View child = tab.getWindow().getDecorView();
        layout(child, content.getWidth(), content.getHeight());
        canvas.translate(at[0], at[1]);
        child.draw(canvas);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
