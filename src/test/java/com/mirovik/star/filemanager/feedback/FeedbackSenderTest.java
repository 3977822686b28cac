package com.mirovik.star.filemanager.feedback;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.mirovik.star.filemanager.Eventually;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;

import example.hosts.HostsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The main screen's feedback form, posted to the stand-in feedback.example. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSenderTest {

    private static void send(String content, String email) throws Exception {
        FileManagerActivity host = TestApp.launch();
        Activity tab = TestApp.current(host); // the categories tab
        // as on a device, the tab's menu calls go on to its host (Robolectric leaves mParent unset)
        ReflectionHelpers.setField(Activity.class, tab, "mParent", host);
        Menu menu = new RoboMenu(tab);
        tab.onCreateOptionsMenu(menu);
        tab.onPrepareOptionsMenu(menu);
        MenuItem feedback = null;
        for (int i = 0; i < menu.size(); i++)
            if (tab.getString(R.string.feedback).equals(menu.getItem(i).getTitle().toString()))
                feedback = menu.getItem(i);
        tab.onOptionsItemSelected(feedback);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.feedbackContentEdit)).setText(content);
        ((EditText) form.findViewById(R.id.feedbackEmailEdit)).setText(email);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sentFeedbackIsStoredAndConfirmed() throws Exception {
        HostsServer server = HostsServer.start(80, new File("."));
        try {
            send("~~~ 很好", "me@mail.example");
            Eventually.check(() -> "Thank you, your feedback was sent".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
        assertArrayEquals(new String[] { "~~~ 很好", "me@mail.example", "" }, server.getFeedback().get(0));
    }

    @Test
    public void unreachableServerIsReportedFailed() throws Exception {
        send("hello", "");
        Eventually.check(() -> "Feedback could not be sent".equals(ShadowToast.getTextOfLatestToast()));
    }
}
