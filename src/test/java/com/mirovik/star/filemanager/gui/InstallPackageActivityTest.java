package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.found;
import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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

        // refresh rescans the card, and the list takes the apk the scan records
        assertTrue(TestCard.until(() -> !MediaScanner.getInstance(apks).isRunning()));
        TestCard.write(new File(TestApp.card, "maps.apk"), 10);
        shadowOf(apks).clickMenuItem(4);
        assertEquals(View.VISIBLE, apks.loadProgressBar.getVisibility());
        assertTrue(TestCard.until(() -> apks.loadProgressBar.getVisibility() == View.GONE && list.getCount() == 2));
        assertEquals("[maps.apk, notes.apk]", found(list));
    }

    @Test
    public void pickModeReturnsTheTappedApk() throws Exception {
        File apk = TestCard.write(new File(TestCard.mount(), "notes.apk"), 10);
        PickFileManagerActivity host = TestApp.host(PickFileManagerActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").setClass(RuntimeEnvironment.getApplication(), PickFileManagerActivity.class));
        Activity categories = TestApp.current(host);
        FileDatabase database = new FileDatabase(categories).open();
        database.insertApkArchiver(apk.getAbsolutePath());
        database.close();
        categories.findViewById(R.id.apkLinearLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        InstallPackageActivity apks = Robolectric.buildActivity(InstallPackageActivity.class, started.intent).setup().get();
        final ListView list = apks.findViewById(R.id.listview);
        settle(() -> list.getCount() > 0);

        list.performItemClick(null, 0, 0);
        assertEquals(104, shadowOf(apks).getResultCode());
        assertEquals(Uri.fromFile(apk), shadowOf(apks).getResultIntent().getData());
        assertTrue(apks.isFinishing());
    }
}
