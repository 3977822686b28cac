package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.FileManagerActivityTest.rows;
import static com.mirovik.star.filemanager.FileManagerActivityTest.shows;
import static com.mirovik.star.filemanager.FileManagerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.TestCard;
import com.mirovik.star.filemanager.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Another app picks a file through PickFileManagerActivity. */
@RunWith(RobolectricTestRunner.class)
public class PickFileManagerActivityTest {

    private static PickFileManagerActivity pick(String type) {
        return TestApp.host(PickFileManagerActivity.class, new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE).setClass(RuntimeEnvironment.getApplication(),
                        PickFileManagerActivity.class));
    }

    private static int position(BaseActivity list, String name) {
        for (int i = 0; i < list.fileAdapter.getCount(); i++) {
            File file = ((FileInfo) list.fileAdapter.getItem(i)).getFile();
            if (file != null && name.equals(file.getName()))
                return i;
        }
        return -1;
    }

    private static FilesBrowserActivity filesTab(PickFileManagerActivity host, final String name) throws Exception {
        host.findViewById(R.id.filesTabButton).performClick();
        final FilesBrowserActivity files = TestApp.current(host);
        waitFor(() -> shows(files, name));
        return files;
    }

    @Test
    public void pickFromFilesTabAnswersTheCaller() throws Exception {
        File card = TestCard.mount();
        File note = TestCard.write(new File(card, "note.txt"), 3);
        PickFileManagerActivity host = pick("*/*");
        FilesBrowserActivity files = filesTab(host, "note.txt");
        files.listView.performItemClick(null, position(files, "note.txt"), 0);
        ShadowActivity caller = shadowOf(host);
        assertEquals(Activity.RESULT_OK, caller.getResultCode());
        assertEquals(Uri.fromFile(note), caller.getResultIntent().getData());
        assertEquals("text/plain", caller.getResultIntent().getType());
        assertTrue(host.isFinishing());

        // Back: the tab finishes, which finishes its host (the framework's finishFromChild).
        PickFileManagerActivity other = pick("*/*");
        files = filesTab(other, "note.txt");
        files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void pickFromCategoryHandsTheScreensFileToTheCaller() throws Exception {
        File card = TestCard.mount();
        File song = TestCard.write(new File(card, "song.mp3"), 3);
        MediaProvider.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), song);
        PickFileManagerActivity host = pick("*/*");
        CategoriesBrowserActivity categories = TestApp.current(host);
        assertFalse(categories.findViewById(R.id.appLinearLayout).isEnabled());
        categories.findViewById(R.id.musicLinearLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(104, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertTrue(started.intent.getBooleanExtra("ExtraPickFromMain", false));

        final MusicActivity music = Robolectric.buildActivity(MusicActivity.class, started.intent).setup().get();
        waitFor(() -> shows(music, "song.mp3"));
        music.listView.performItemClick(null, position(music, "song.mp3"), 0);
        assertEquals(104, shadowOf(music).getResultCode());
        shadowOf(categories).receiveResult(started.intent, 104, shadowOf(music).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(Uri.fromFile(song), shadowOf(host).getResultIntent().getData());
        assertTrue(host.isFinishing());
    }

    @Test
    public void pickFromSearchTabRefusesFoldersAndAnswersFiles() throws Exception {
        File card = TestCard.mount();
        new File(card, "holiday").mkdirs();
        File photo = TestCard.write(new File(card, "holiday.txt"), 3);
        PickFileManagerActivity host = pick("*/*");
        host.findViewById(R.id.searchTabButton).performClick();
        final MainSearchActivity search = TestApp.current(host);
        ((EditText) host.findViewById(R.id.searchEdit)).setText("holiday");
        waitFor(() -> search.isSearchDone() && rows(search) == 2);
        ListView list = (ListView) search.findViewById(R.id.listview);
        int folder = ((FileInfo) list.getItemAtPosition(0)).getFile().isDirectory() ? 0 : 1;
        list.performItemClick(null, folder, 0);
        assertEquals(search.getString(R.string.does_not_support_getting_folder), ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
        list.performItemClick(null, 1 - folder, 0);
        assertEquals(Uri.fromFile(photo), shadowOf(host).getResultIntent().getData());
        assertTrue(host.isFinishing());
    }

    @Test
    public void pickWithCropReturnsTheCroppedPicture() throws Exception {
        File card = TestCard.mount();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(card, "face.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PickFileManagerActivity host = TestApp.host(PickFileManagerActivity.class, new Intent(
                Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true").setClass(
                RuntimeEnvironment.getApplication(), PickFileManagerActivity.class));
        FilesBrowserActivity files = filesTab(host, "face.png");
        files.listView.performItemClick(null, position(files, "face.png"), 0);
        ShadowActivity.IntentForResult crop = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(112, crop.requestCode);
        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup()
                .get();
        waitFor(() -> cropper.selectedHighlight != null);
        cropper.findViewById(R.id.cropSaveButton).performClick();
        waitFor(() -> cropper.isFinishing());
        shadowOf(files).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(shadowOf(cropper).getResultIntent().getData(), shadowOf(host).getResultIntent().getData());
        assertTrue(host.isFinishing());
    }

    @Test
    public void hostDialogsRefreshWithoutCardAndChooseTheFilter() throws Exception {
        TestCard.mount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PickFileManagerActivity host = pick("*/*");
        AlertDialog missing = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotSame(missing, again);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertSame(again, ShadowAlertDialog.getLatestDialog());

        host.findViewById(R.id.filterLinearLayout).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(host).getInt("ExtraFilterType", 0));
    }
}
