package com.quararex.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.mirovik.star.filemanager.Eventually;

import example.hosts.HostsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** StatManager's records against the stand-in stats.example: cached when the post fails, sent and dropped later. */
@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {

    private HostsServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void failedRecordIsCachedAndSentWithTheNextSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cache = new File(Environment.getExternalStorageDirectory(), ".system/" + context.getPackageName());
        new StatManager(context).startReporting();
        Eventually.check(() -> cache.length() > 0);

        server = HostsServer.start(80, new File("."));
        new StatManager(context).startReporting();
        Eventually.check(() -> server.getStatRecords().size() == 2 && !cache.exists());
        Thread.sleep(500);
        assertFalse(cache.exists());
        for (String[] record : server.getStatRecords()) {
            if (record[0].equals("Service.SendPackage")) {
                assertEquals(0, new JSONObject(record[1]).getJSONObject("1").getInt("type"));
            } else {
                assertEquals("Service.OnStart", record[0]);
            }
        }
    }
}
