package com.mirovik.star.filemanager.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.mirovik.star.filemanager.Eventually;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.gui.MusicActivity;
import com.mirovik.star.filemanager.service.FileManagerSerivce;
import com.mirovik.star.filemanager.task.OpenApiHolder;

import example.hosts.HostsServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The usage statistics: clicks cached on the device, uploaded by the service two hours after the last upload to the stand-in stats.example. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private HostsServer server;

    @Before
    public void setUp() {
        Statistics.instance = null;
        OpenApiHolder.client = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static boolean sent(HostsServer server, String api) {
        for (String[] record : server.getStatRecords()) {
            if (record[0].equals(api)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clicksAreCachedThenTheServiceUploadsThem() throws Exception {
        server = HostsServer.start(80, new File("."));
        FileManagerActivity host = TestApp.launch();
        Context context = RuntimeEnvironment.getApplication();
        File cache = new File(context.getFilesDir(), ".system/" + context.getPackageName());
        Activity categories = TestApp.current(host);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Eventually.check(() -> read(cache).contains("categories"));
        host.findViewById(R.id.filesTabButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Eventually.check(() -> read(cache).contains("files"));
        categories.findViewById(R.id.musicLinearLayout).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Eventually.check(() -> read(cache).contains(MusicActivity.class.getName()) && sent(server, "Service.CustomEvent"));

        // the last upload was two hours ago
        ReflectionHelpers.setStaticField(FileManagerSerivce.class, "lastScanTime", System.currentTimeMillis() - 2 * 3600 * 1000);
        Robolectric.buildService(FileManagerSerivce.class, shadowOf(host).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Eventually.check(() -> server.getStatistics().size() == 2 && sent(server, "Service.OnStart"));
        assertFalse(cache.exists());
        JSONObject events = new JSONObject(server.getStatistics().get(0));
        assertEquals(3, events.getInt("count"));
        assertEquals("files", events.getJSONObject("2").getString("event_content"));
        JSONObject device = new JSONObject(server.getStatistics().get(1)).getJSONObject("1");
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("star", device.getString("channel"));
    }

    @Test
    public void postWithoutTheServerFails() {
        assertFalse(Statistics.postJson(Collections.singletonList(new BasicNameValuePair("app", "x"))));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
