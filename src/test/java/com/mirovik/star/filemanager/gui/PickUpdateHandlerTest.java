package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.mirovik.star.filemanager.Eventually;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.task.TestCard;

import example.hosts.HostsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The pick screen's feedback and update check (PickUpdateHandler), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickUpdateHandlerTest {

    @Test
    public void pickScreenSendsFeedbackAndInstallsTheNewerVersion() throws Exception {
        File folder = RuntimeEnvironment.getTempDirectory().create("hosts").toFile();
        new File(folder, "upload").mkdirs();
        Files.write(new File(folder, "upload/file_manager_version.php").toPath(),
                "2\nhttp://files.example/filemanager.apk\nNew icons\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "filemanager.apk").toPath(), new byte[] { 1, 2, 3 });
        HostsServer server = HostsServer.start(80, folder);
        try {
            TestCard.mount();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt("updatesetting", 3).commit();
            PickFileManagerActivity pick = TestApp.host(PickFileManagerActivity.class,
                    new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));

            shadowOf(pick).clickMenuItem(7);
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) form.findViewById(R.id.feedbackContentEdit)).setText("works");
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Eventually.check(() -> "Thank you, your feedback was sent".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("works", server.getFeedback().get(0)[0]);

            shadowOf(pick).clickMenuItem(6);
            Eventually.check(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                    .contains("New icons"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            IntentForResult[] install = new IntentForResult[1];
            Eventually.check(() -> (install[0] = shadowOf(pick).getNextStartedActivityForResult()) != null
                    && install[0].requestCode == 106);
            assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(install[0].intent.getData().getPath()).toPath()));
        } finally {
            server.stop();
        }
    }
}
