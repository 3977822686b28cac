package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.mirovik.star.filemanager.Eventually;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.gui.RegisterActivity;

import example.hosts.HostsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The first-run sign-in: the SDK stand-in's username swapped for a token at the stand-in token.example. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Before
    public void setUp() throws Exception {
        TestCard.mount();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        LoginManager.instance = null;
        Statistics.instance = null;
        Statistics.deviceId = null;
    }

    /** The launcher's first start: privacy ticked, then "try". */
    private static void tryIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity register = Robolectric.buildActivity(RegisterActivity.class, launcher).setup().get();
        register.findViewById(R.id.privacyCheckBox).performClick();
        register.findViewById(R.id.tryButton).performClick();
    }

    @Test
    public void tryButtonSignsInWithTheTokenForTheDevice() throws Exception {
        HostsServer server = HostsServer.start(80, new File("."));
        try {
            tryIt();
            Eventually.check(() -> Statistics.deviceId != null);
        } finally {
            server.stop();
        }
        assertEquals(server.getTokens().get("device-7").split("@")[0], Statistics.deviceId);
    }

    @Test
    public void failedExchangeIsFedBackAsFailure() throws Exception {
        tryIt();
        Eventually.check(() -> ShadowLog.getLogsForTag("OpenAPI").size() > 1);
        assertTrue(ShadowLog.getLogsForTag("OpenAPI").get(1).msg.startsWith("loginFeedBack success=false"));
    }
}
