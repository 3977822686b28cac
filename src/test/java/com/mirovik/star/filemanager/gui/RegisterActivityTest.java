package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.analytics.HiapkChecker;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The launcher screen: registration on the first launch, the hiapk wait screen on later ones. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstLaunchRegistersAndGoesThroughTheGuideToTheCardsCounts() throws Exception {
        java.io.File card = TestCard.mount();
        TestCard.write(new java.io.File(card, "notes.txt"), 3);
        TestCard.write(new java.io.File(card, "Download/sample.apk"), 100);
        ShadowStatFs.registerStats(card, 1000, 400, 400);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, launcher()).setup().get();
        View tryButton = register.findViewById(R.id.tryButton);
        assertFalse(tryButton.isEnabled());
        register.findViewById(R.id.privacyTextView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        register.findViewById(R.id.privacyCheckBox).performClick();
        assertTrue(tryButton.isEnabled());
        tryButton.performClick();

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("firstLaunch", true));
        assertTrue(prefs.getBoolean("readprivacy", false));
        Intent guide = shadowOf(register).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.startButton).performClick();
        Intent main = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), main.getComponent().getClassName());

        // the categories tab reads the row the registration's scan left, then counts the card itself
        CategoriesBrowserActivity tab = TestApp.current(TestApp.host(FileManagerActivity.class, main));
        assertTrue(TestCard.until(() -> tab.scanProgressBar.getVisibility() == View.VISIBLE));
        assertTrue(TestCard.until(() -> tab.scanProgressBar.getVisibility() == View.GONE));
        assertEquals("Document(1) Apk(1)", tab.documentGridText.getText() + " " + tab.apkGridText.getText());
        assertEquals(Formatter.formatFileSize(app, 400L * 4096), tab.sdcardStateText.getText().toString());
    }

    @Test
    public void hiapkLaunchWaitsOnItsScreenThenOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstLaunch", false).commit();
        HiapkChecker.isHiapk(app);
        java.lang.reflect.Field info = HiapkChecker.class.getDeclaredField("applicationInfo");
        info.setAccessible(true);
        ((android.content.pm.ApplicationInfo) info.get(null)).metaData.putBoolean("HIAPK", true);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, launcher()).setup().get();
        assertTrue(register.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        Intent next = null;
        for (int i = 0; next == null && i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(register).getNextStartedActivity();
        }
        ((android.content.pm.ApplicationInfo) info.get(null)).metaData.putBoolean("HIAPK", false);
        assertEquals(FileManagerActivity.class.getName(), next.getComponent().getClassName());
    }
}
