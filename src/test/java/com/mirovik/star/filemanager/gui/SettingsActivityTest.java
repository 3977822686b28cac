package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.Eventually;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.analytics.HiapkChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The settings screen as the main screen's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private FileManagerActivity host;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
        ReflectionHelpers.setStaticField(HiapkChecker.class, "applicationInfo", null);
    }

    private SettingsActivity open() throws Exception {
        host = TestApp.launch();
        return openFrom(host);
    }

    private static SettingsActivity openFrom(FileManagerActivity host) {
        shadowOf(host).clickMenuItem(1);
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** A click on the preference's row, as the user taps it. */
    private static void tap(SettingsActivity settings, String key) {
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void hidingHiddenFilesReloadsTheFilesTab() throws Exception {
        SettingsActivity settings = open();
        new File(TestApp.card, ".secret").createNewFile();
        host.findViewById(R.id.filesTabButton).performClick();
        FilesBrowserActivity files = TestApp.current(host);
        Eventually.check(() -> names(files).contains(".secret"));
        tap(settings, "showhidden");
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(111, shadowOf(settings).getResultCode());
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, 111, null);
        Eventually.check(() -> !names(files).contains(".secret"));
    }

    @Test
    public void notificationIconIsPostedAndCancelled() throws Exception {
        SettingsActivity settings = open();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(settings, "showicon");
        assertNull(shadowOf(notifications).getNotification(R.string.app_name));
        tap(settings, "showicon");
        assertTrue(shadowOf(notifications).getNotification(R.string.app_name) != null);
    }

    @Test
    public void updateFrequencyChoiceIsSaved() throws Exception {
        SettingsActivity settings = open();
        tap(settings, "updatesettings");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(settings).getInt("updatesetting", 0));
    }

    @Test
    public void bambookPhoneHidesTheUpdateAndOtherSettings() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Bambookphone");
        SettingsActivity settings = open();
        assertNull(settings.findPreference("updatesettings"));
        assertNull(settings.findPreference("other"));
        assertTrue(settings.findPreference("showicon") != null);
    }

    @Test
    public void recommendOpensSmsAndHiapkBuildOffersTheMarket() throws Exception {
        host = TestApp.launch();
        ApplicationInfo info = new ApplicationInfo();
        info.metaData = new Bundle();
        info.metaData.putBoolean("HIAPK", true);
        ReflectionHelpers.setStaticField(HiapkChecker.class, "applicationInfo", info);
        SettingsActivity settings = openFrom(host);
        tap(settings, "userrecommended");
        Intent sms = shadowOf(settings).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(settings.getString(R.string.recommend_body), sms.getStringExtra("sms_body"));
        tap(settings, "hiapk");
        assertEquals(AppConstants.marketUrl, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    private static String names(FilesBrowserActivity files) {
        StringBuilder names = new StringBuilder();
        ListAdapter rows = files.listView.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            names.append(((FileInfo) rows.getItem(i)).getFile().getName()).append('\n');
        }
        return names.toString();
    }
}
