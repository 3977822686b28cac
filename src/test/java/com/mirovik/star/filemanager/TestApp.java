package com.mirovik.star.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.mirovik.star.filemanager.gui.RegisterActivity;
import com.mirovik.star.filemanager.task.TestCard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as the launcher does, on a mounted card with the device's media provider, and
 * plays the part of the tab host's activity manager that Robolectric leaves out: a tab's activity
 * is built (with the host as its parent) when its tab first becomes current, and is the host's
 * current activity while its tab is shown.
 */
public final class TestApp {

    /** the card of the last launch. */
    public static File card;

    private static final Map<TabActivity, Map<String, Activity>> CHILDREN = new HashMap<>();

    /** A later launch: the launcher's intent to RegisterActivity, which opens the main screen. */
    public static FileManagerActivity launch() throws Exception {
        card = TestCard.mount();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstLaunch", false).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity register = Robolectric.buildActivity(RegisterActivity.class, launcher).setup().get();
        return host(FileManagerActivity.class, shadowOf(register).getNextStartedActivity());
    }

    /** Creates a tab host from the intent and shows its current tab. */
    public static <T extends TabActivity> T host(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        final T host = controller.get();
        CHILDREN.put(host, new HashMap<String, Activity>());
        controller.create();
        host.getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tag) {
                current(host);
            }
        });
        current(host);
        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** The activity of the host's current tab, built on first show, as the device does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T current(TabActivity host) {
        String tag = host.getTabHost().getCurrentTabTag();
        Map<String, Activity> children = CHILDREN.get(host);
        Activity child = children.get(tag);
        if (child == null) {
            Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent()
                        .getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                shadowOf(controller.get()).setParent(host);
                children.put(tag, controller.get());
                shadowOf(host).setCurrentActivity(controller.get());
                controller.setup();
                child = controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(host).setCurrentActivity(child);
        return (T) child;
    }
}
