package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.analytics.ApplicationChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The about screen as the main screen's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ApplicationChannel.class, "applicationInfo", null);
    }

    private static AboutActivity open() throws Exception {
        FileManagerActivity host = TestApp.launch();
        shadowOf(host).clickMenuItem(9);
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsNameVersionAndProducts() throws Exception {
        AboutActivity about = open();
        assertEquals("Star File Manager V1.0", ((TextView) about.findViewById(R.id.filemanagerText)).getText().toString());
        assertEquals("Build 1", ((TextView) about.findViewById(R.id.buildText)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.aboutHorizontal).getVisibility());
    }

    @Test
    public void marketChannelHidesTheProducts() throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.metaData = new Bundle();
        info.metaData.putString("APPLICATION_CHANNEL", "market.android.com");
        ReflectionHelpers.setStaticField(ApplicationChannel.class, "applicationInfo", info);
        assertEquals(View.GONE, open().findViewById(R.id.aboutHorizontal).getVisibility());
    }
}
