package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.found;
import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallPackageActivityTest {

    @Test
    public void listsRecordedApksAndHandsOneToTheInstaller() throws Exception {
        Activity categories = TestApp.current(TestApp.launch());
        File apk = TestCard.write(new File(TestApp.card, "apps/notes.apk"), 10);
        FileDatabase database = new FileDatabase(categories).open();
        database.insertApkArchiver(apk.getAbsolutePath());
        database.insertApkArchiver(new File(TestApp.card, "gone.apk").getAbsolutePath());
        database.close();

        categories.findViewById(R.id.apkLinearLayout).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivityForResult().intent;
        InstallPackageActivity apks = Robolectric.buildActivity(InstallPackageActivity.class, intent).setup().get();
        final ListView list = apks.findViewById(R.id.listview);
        settle(() -> list.getCount() > 0);
        assertEquals("[notes.apk]", found(list));
        assertEquals(1, FileManagerApplication.getAdapter().getTop());
        Cursor rows = database.open().queryApkArchivers();
        assertEquals(1, rows.getCount());
        rows.close();
        database.close();

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent install = shadowOf(apks).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }
}
