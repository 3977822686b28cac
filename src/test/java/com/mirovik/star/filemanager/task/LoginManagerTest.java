package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.mirovik.star.filemanager.analytics.Statistics;

import example.hosts.HostsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The fast sign-in: the SDK stand-in's username swapped for a token at the stand-in token.example. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private Context context;
    private HostsServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        LoginManager.instance = null;
        Statistics.instance = null;
        Statistics.deviceId = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tokenExchangeSetsTheDeviceId() throws Exception {
        server = HostsServer.start(80, new File("."));
        LoginManager.getInstance(context).login();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> Statistics.deviceId != null);
        assertEquals(server.getTokens().get("device-7").split("@")[0], Statistics.deviceId);
    }

    @Test
    public void failedExchangeIsFedBackAsFailure() throws Exception {
        LoginManager.getInstance(context).login();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !ShadowLog.getLogsForTag("OpenAPI").isEmpty() && ShadowLog.getLogsForTag("OpenAPI").size() > 1);
        assertTrue(ShadowLog.getLogsForTag("OpenAPI").get(1).msg.startsWith("loginFeedBack success=false"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
