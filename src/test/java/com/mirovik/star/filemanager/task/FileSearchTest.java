package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;

import com.mirovik.star.filemanager.adapter.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSearchTest {

    @Test
    public void keepsAppsWhoseLabelHoldsTheQuery() throws Exception {
        List<AppItem> apps = new ArrayList<AppItem>();
        for (String label : new String[] { "Camera", "Calculator", "Music" }) {
            apps.add(new AppItem(label, null));
        }
        final List<String> labels = new ArrayList<String>();

        new FileSearch(RuntimeEnvironment.getApplication(), "CA", apps, new ResultListener() {
            public void onResult(List result) {
                for (Object app : result) {
                    labels.add(((AppItem) app).label);
                }
            }
        });
        for (int i = 0; i < 500 && labels.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[Camera, Calculator]", labels.toString());
    }
}
