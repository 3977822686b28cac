package com.mirovik.star.filemanager.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.mirovik.star.filemanager.task.OpenApiHolder;
import com.mirovik.star.filemanager.task.PathSaver;

import example.hosts.HostsServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The usage statistics as PathSaver uploads them to the stand-in stats.example. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Context context;
    private HostsServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Statistics.instance = null;
        OpenApiHolder.client = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pathSaverSendsCachedEventsThenTheDeviceRecord() throws Exception {
        server = HostsServer.start(80, new File("."));
        Statistics.getInstance(context).reportEvent("Enter OnClick", "Filter");
        File cache = new File(context.getFilesDir(), ".system/" + context.getPackageName());
        await(() -> cache.length() > 0);
        new PathSaver(context).run();
        assertFalse(cache.exists());
        List<String> sent = server.getStatistics();
        assertEquals("Enter OnClick", new JSONObject(sent.get(0)).getJSONObject("1").getString("event_name"));
        JSONObject device = new JSONObject(sent.get(1)).getJSONObject("1");
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("star", device.getString("channel"));
        await(() -> !server.getStatRecords().isEmpty());
        assertEquals("Service.OnStart", server.getStatRecords().get(0)[0]);
    }

    @Test
    public void postWithoutTheServerFails() {
        assertFalse(Statistics.postJson(Collections.singletonList(new BasicNameValuePair("app", "x"))));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
