package com.mirovik.star.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.gui.AboutActivity;
import com.mirovik.star.filemanager.gui.CategoriesBrowserActivity;
import com.mirovik.star.filemanager.gui.FilesBrowserActivity;
import com.mirovik.star.filemanager.gui.MainSearchActivity;
import com.mirovik.star.filemanager.gui.MusicActivity;
import com.mirovik.star.filemanager.gui.SearchActivity;
import com.mirovik.star.filemanager.gui.SettingsActivity;
import com.mirovik.star.filemanager.service.FileManagerSerivce;
import com.mirovik.star.filemanager.task.TestCard;
import com.mirovik.star.filemanager.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The main screen: its tabs, the hand-offs it takes, its search field, start-up work and menu. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    /** Runs the main looper until the condition holds (workers post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    public static int rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    public static boolean shows(BaseActivity list, String name) {
        for (int i = 0; i < list.fileAdapter.getCount(); i++)
            if (((FileInfo) list.fileAdapter.getItem(i)).getFile() != null
                    && name.equals(((FileInfo) list.fileAdapter.getItem(i)).getFile().getName()))
                return true;
        return false;
    }

    @Test
    public void tabButtonsSwitchTabs() throws Exception {
        FileManagerActivity host = TestApp.launch();
        assertTrue(TestApp.current(host) instanceof CategoriesBrowserActivity);
        host.findViewById(R.id.filesTabButton).performClick();
        assertEquals("files", host.getTabHost().getCurrentTabTag());
        assertTrue(host.getCurrentActivity() instanceof FilesBrowserActivity);
        assertFalse(((android.widget.Checkable) host.findViewById(R.id.categoriesTabButton)).isChecked());
        host.findViewById(R.id.searchTabButton).performClick();
        assertTrue(host.getCurrentActivity() instanceof MainSearchActivity);
        assertEquals(View.VISIBLE, host.findViewById(R.id.searchBarLinearLayout).getVisibility());
    }

    @Test
    public void openFolderHandOffShowsTheFolderAndReturnsToTheSender() throws Exception {
        File card = TestCard.mount();
        TestCard.write(new File(card, "trip/notes.txt"), 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
                .putExtra("ExtraOpenFile", true).setData(Uri.fromFile(new File(card, "trip")))
                .putExtra("ExtraComponent", new ComponentName(RuntimeEnvironment.getApplication(), MusicActivity.class));
        FileManagerActivity host = TestApp.host(FileManagerActivity.class, intent);
        final BaseActivity files = TestApp.current(host);
        assertTrue(files instanceof FilesBrowserActivity);
        waitFor(() -> shows(files, "notes.txt"));

        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity shadow = shadowOf(host);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent back = shadow.getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void searchFieldSearchesAndFilterNarrows() throws Exception {
        FileManagerActivity host = TestApp.launch();
        TestCard.write(new File(TestApp.card, "a/report.txt"), 10);
        TestCard.write(new File(TestApp.card, "b/report.mp3"), 10);
        host.findViewById(R.id.searchTabButton).performClick();
        final MainSearchActivity search = TestApp.current(host);
        ((EditText) host.findViewById(R.id.searchEdit)).setText("report");
        assertEquals(View.VISIBLE, host.getSearchIcon().getVisibility());
        waitFor(() -> search.isSearchDone() && rows(search) == 2);

        host.findViewById(R.id.filterLinearLayout).performClick();
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(filter).clickOnItem(4);
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(host).getInt("ExtraFilterType", 0));
        waitFor(() -> search.isSearchDone() && rows(search) == 1);
    }

    @Test
    public void startUpStartsServiceWatcherAndReadsSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showthumb", false).commit();
        FileManagerActivity host = TestApp.launch();
        assertFalse(AppConstants.showThumbnails);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileManagerSerivce.class.getName(), service.getComponent().getClassName());
        assertFalse(service.getBooleanExtra("ExtraUpdateIconInfo", true));
        assertNotNull(host.fileObserver);
    }

    @Test
    public void menuStartsTheOtherScreensAndConfirmsExit() throws Exception {
        FileManagerActivity host = TestApp.launch();
        FileManagerApplication.setListAdapter(new StorageStats(1, 2, 3, 4, 5, 6));
        ShadowActivity shadow = shadowOf(host);
        host.onOptionsItemSelected(new RoboMenuItem(1));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(111, settings.requestCode);
        host.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(SearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        host.onOptionsItemSelected(new RoboMenuItem(3));
        assertArrayEquals(new long[] { 1, 2, 3, 4, 5, 6 }, shadow.getNextStartedActivity().getLongArrayExtra(
                "ExtraStorage"));
        host.onOptionsItemSelected(new RoboMenuItem(9));
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        host.onOptionsItemSelected(new RoboMenuItem(10));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }
}
