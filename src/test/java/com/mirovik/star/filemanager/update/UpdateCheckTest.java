package com.mirovik.star.filemanager.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirovik.star.filemanager.Eventually;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.TestApp;

import example.hosts.HostsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The main screen's update check (manual from the menu, automatic at start) and download, against the stand-in files.example. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private SharedPreferences preferences;
    private HostsServer server;

    @Before
    public void setUp() throws Exception {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Files.write(tmp.newFile("filemanager.apk").toPath(), apk);
        server = HostsServer.start(80, tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The version file names the code, the apk and a description; this app is version 1. */
    private void serve(int versionCode) throws Exception {
        File version = new File(tmp.getRoot(), "upload/file_manager_version.php");
        version.getParentFile().mkdirs();
        Files.write(version.toPath(), (versionCode + "\nhttp://files.example/filemanager.apk\nNew icons\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static AlertDialog awaitUpdateDialog() throws InterruptedException {
        Eventually.check(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("New icons"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void manualCheckOffersTheNewerVersionThenInstallsIt() throws Exception {
        serve(2);
        preferences.edit().putInt("updatesetting", 3).commit();
        FileManagerActivity host = TestApp.launch();
        shadowOf(host).clickMenuItem(6);
        awaitUpdateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        IntentForResult[] install = new IntentForResult[1];
        Eventually.check(() -> (install[0] = shadowOf(host).getNextStartedActivityForResult()) != null
                && install[0].requestCode == 106);
        assertEquals("application/vnd.android.package-archive", install[0].intent.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].intent.getData().getPath()).toPath()));
        assertTrue(preferences.getLong("lastdownloadtime", 0) > 0);
    }

    @Test
    public void manualCheckSaysNewestForTheSameVersionAndFailsWithoutTheServer() throws Exception {
        serve(1);
        preferences.edit().putInt("updatesetting", 3).commit();
        FileManagerActivity host = TestApp.launch();
        shadowOf(host).clickMenuItem(6);
        Eventually.check(() -> "Your current version is the newest".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        shadowOf(host).clickMenuItem(6);
        Eventually.check(() -> "Check for updates fails".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startChecksAutomaticallyAndOffersTheNewerVersion() throws Exception {
        serve(2);
        TestApp.launch();
        awaitUpdateDialog();
    }
}
