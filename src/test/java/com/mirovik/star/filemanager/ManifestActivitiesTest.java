package com.mirovik.star.filemanager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest can be created and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyActivityCreatesItsLayout() throws Exception {
        TestCard.mount();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent().setClassName(pkg, info.name);
            Activity activity = TabActivity.class.isAssignableFrom(type)
                    ? TestApp.host(type.asSubclass(TabActivity.class), intent)
                    : Robolectric.buildActivity(type, intent).setup().get();
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (!activity.isFinishing() && (content == null || content.getChildCount() == 0))
                failed.append(info.name).append(' ');
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }
}
