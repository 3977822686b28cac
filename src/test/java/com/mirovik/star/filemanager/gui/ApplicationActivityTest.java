package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /** Installs a package with one launcher activity, as the device's package manager holds it. */
    private void install(String name, String label, boolean system) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo main = new ActivityInfo();
        main.name = name + ".Main";
        main.packageName = name;
        main.nonLocalizedLabel = label;
        main.applicationInfo = info.applicationInfo;
        packages.installPackage(info);
        packages.addOrUpdateActivity(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(new ComponentName(name, main.name), filter);
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(((AppItem) list.getAdapter().getItem(i)).label);
        return labels;
    }

    @Test
    public void listsFiltersRunsAndFollowsInstalledApps() throws Exception {
        install("com.example.notes", "Notes", false);
        install("com.example.clock", "Clock", true);
        // the device's app details screen, with the filter its settings app declares
        ComponentName settings = new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        packages.addActivityIfNotPresent(settings);
        IntentFilter details = new IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS");
        details.addDataScheme("package");
        packages.addIntentFilterForActivity(settings, details);
        Activity categories = TestApp.current(TestApp.launch());
        categories.findViewById(R.id.appLinearLayout).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivityForResult().intent;
        ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();
        final ListView list = apps.findViewById(R.id.listview);
        settle(() -> list.getCount() == 2);
        assertEquals("[Clock, Notes]", labels(list).toString());

        apps.findViewById(R.id.sortTypeLinearLayout).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("[Notes]", labels(list).toString());

        list.performItemClick(null, 0, 0);
        apps.onContextItemSelected(new RoboMenuItem(22));
        Intent uninstall = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        apps.onContextItemSelected(new RoboMenuItem(21));
        assertEquals("com.example.notes.Main", shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
        apps.onContextItemSelected(new RoboMenuItem(20));
        Intent shown = shadowOf(apps).getNextStartedActivity();
        assertEquals(settings, shown.getComponent());
        assertEquals("package:com.example.notes", shown.getDataString());

        install("com.example.maps", "Maps", false);
        apps.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        settle(() -> list.getCount() == 2);
        assertEquals("[Maps, Notes]", labels(list).toString());

        packages.removePackage("com.example.notes");
        apps.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        settle(() -> list.getCount() == 1);
        assertEquals("[Maps]", labels(list).toString());

        apps.findViewById(R.id.searchImageLinearLayout).performClick();
        assertEquals("[Clock, Maps]", labels(list).toString());
        ((EditText) apps.findViewById(R.id.searchEdit)).setText("cl");
        settle(() -> list.getCount() == 1);
        assertEquals("[Clock]", labels(list).toString());
        ((EditText) apps.findViewById(R.id.searchEdit)).setText("ma");
        ((EditText) apps.findViewById(R.id.searchEdit)).setText("");
        settle();
        assertEquals("[Clock, Maps]", labels(list).toString());
    }
}
