package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The files tab of the main screen, on folders and files each test makes on the card.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesBrowserActivityTest {

    private FileManagerActivity host;
    private FilesBrowserActivity files;

    @Test
    public void browsesIntoAFolderAndBackUp() throws Exception {
        open("docs/a.txt");
        assertTrue(names().contains("docs"));
        click("docs");
        assertEquals(asList(null, "a.txt"), names());
        files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(names().contains("docs"));
        assertFalse(names().contains(null));
    }

    @Test
    public void opensATappedFileInItsViewer() throws Exception {
        open("a.txt");
        click("a.txt");
        Intent view = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        TestCard.write(new File(TestApp.card, "b.txt"), 10);
        shadowOf(files).receiveResult(view, android.app.Activity.RESULT_OK, null); // back from the viewer
        waitFor(() -> names().contains("b.txt"));
        assertTrue(names().contains("b.txt"));
        assertFalse("the root has no back row", names().contains(null));
    }

    @Test
    public void createsANewFolder() throws Exception {
        open();
        EditText name = newFolderDialog();
        name.setText("new");
        name.getRootView().findViewById(R.id.newfolderOKButton).performClick();
        assertTrue(new File(TestApp.card, "new").isDirectory());
        assertTrue(names().contains("new"));
        assertTrue(ShadowToast.showedToast(files.getString(R.string.create_a_folder_successfully)));
        name = newFolderDialog();
        name.setText("byEnter");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(new File(TestApp.card, "byEnter").isDirectory());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void renamesAFileOnDiskThenReloads() throws Exception {
        open("old.txt");
        select("old.txt");
        files.onContextItemSelected(new RoboMenuItem(17));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dialog.getView().findViewById(R.id.renameEditText)).setText("new.txt");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast(files.getString(R.string.rename_successfully)));
        assertTrue(new File(TestApp.card, "new.txt").exists());
        assertTrue(names().contains("new.txt"));
        assertFalse(names().contains("old.txt"));
    }

    @Test
    public void sortsAndFiltersByType() throws Exception {
        open("s/b/x.txt", "s/a.txt", "s/c.txt");
        click("s");
        assertEquals(asList(null, "b", "a.txt", "c.txt"), names());
        files.findViewById(R.id.sortLinearLayout).performClick();
        assertEquals(asList(null, "b", "c.txt", "a.txt"), names());
        files.findViewById(R.id.sortTypeLinearLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(asList("b"), names());
        ((EditText) files.findViewById(R.id.searchEdit)).setText("c");
        waitFor(() -> names().contains("c.txt"));
        assertEquals(asList("c.txt"), names());
    }

    @Test
    public void deletesTheLongPressedFileThenTheTickedOnes() throws Exception {
        open("d/gone.txt", "d/b.txt", "d/c.txt");
        click("d");
        select("gone.txt");
        files.onContextItemSelected(new RoboMenuItem(4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast(files.getString(R.string.delete_successfully)));
        assertFalse(new File(TestApp.card, "d/gone.txt").exists());
        assertFalse(names().contains("gone.txt"));
        tick("b.txt");
        Drawable ticked = box("b.txt").getButtonDrawable().getCurrent(), unticked = box("c.txt").getButtonDrawable().getCurrent();
        assertTrue("the boxes show", unticked.getIntrinsicWidth() > 0);
        assertNotEquals(((GradientDrawable) ticked).getColor(), ((GradientDrawable) unticked).getColor());
        tick("c.txt");
        files.findViewById(R.id.delectBarButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(TestApp.card, "d/c.txt").exists());
        assertFalse(new File(TestApp.card, "d/b.txt").exists() || new File(TestApp.card, "d/c.txt").exists());
    }

    @Test
    public void cutsAFileAndPastesItInAnotherFolder() throws Exception {
        open("a.txt", "target/keep.txt");
        select("a.txt");
        files.onContextItemSelected(new RoboMenuItem(6));
        click("target");
        files.findViewById(R.id.pasteButton).performClick();
        waitFor(() -> ShadowToast.showedToast(files.getString(R.string.paste_successfully)));
        assertFalse(new File(TestApp.card, "a.txt").exists());
        assertTrue(new File(TestApp.card, "target/a.txt").exists());
        assertTrue(names().contains("a.txt"));
        tick("keep.txt");
        files.findViewById(R.id.copyBarButton).performClick();
        assertEquals(View.VISIBLE, files.findViewById(R.id.pasteBar).getVisibility());
        click(null);
        files.findViewById(R.id.pasteButton).performClick();
        waitFor(() -> names().contains("keep.txt"));
        assertTrue(new File(TestApp.card, "keep.txt").exists() && new File(TestApp.card, "target/keep.txt").exists());
    }

    @Test
    public void compressesIntoTheChosenFolderAsZip() throws Exception {
        open("notes.txt", "out/keep.txt");
        select("notes.txt");
        files.onContextItemSelected(new RoboMenuItem(18));
        files.onContextItemSelected(new RoboMenuItem(10));
        click("out");
        files.findViewById(R.id.saveButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File zip = new File(TestApp.card, "out/notes.zip");
        waitFor(() -> names().contains("notes.zip"));
        assertTrue(zip.length() > 0);
        tick("keep.txt");
        files.findViewById(R.id.compressBarButton).performClick();
        files.onContextItemSelected(new RoboMenuItem(12));
        files.findViewById(R.id.saveButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names().contains("keep.tar"));
        assertTrue(new File(TestApp.card, "out/keep.tar").length() > 0);
    }

    @Test
    public void extractsAnArchiveIntoTheChosenFolder() throws Exception {
        open("in/keep.txt");
        zip("a.zip", "hello".getBytes());
        files.reloadCurrentFolder();
        select("a.zip");
        files.onContextItemSelected(new RoboMenuItem(8));
        click("in");
        files.findViewById(R.id.saveButton).performClick();
        waitFor(() -> names().contains("inner.txt"));
        assertEquals(5, new File(TestApp.card, "in/inner.txt").length());
    }

    @Test
    public void takesPasteAndCompressHandedOnByIntent() throws Exception {
        open("src/a.txt", "dst/keep.txt");
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        list.add(new FileInfo(new File(TestApp.card, "src/a.txt"), 0));
        files = handOn(new Intent().putExtra("ExtraPaste", true).putExtra("ExtraType", 2).putParcelableArrayListExtra(
                "ExtraList", list));
        click("dst");
        files.findViewById(R.id.pasteButton).performClick();
        waitFor(() -> names().contains("a.txt"));
        assertTrue(new File(TestApp.card, "src/a.txt").exists());
        files = handOn(new Intent().putExtra("ExtraCompress", true).putExtra("ExtraType", 5).putParcelableArrayListExtra(
                "ExtraList", list));
        click("dst");
        files.findViewById(R.id.saveButton).performClick();
        waitFor(() -> names().contains("a.txt.gz"));
    }

    @Test
    public void addsToFavoritesSharesSetsAsRingtoneAndShowsProperties() throws Exception {
        open("fav.mp3");
        select("fav.mp3");
        files.onContextItemSelected(new RoboMenuItem(1));
        assertTrue(ShadowToast.showedToast(files.getString(R.string.collection_success)));
        files.onContextItemSelected(new RoboMenuItem(1));
        assertTrue(ShadowToast.showedToast(files.getString(R.string.it_already_exists_in_your_favorites)));
        File fav = new File(TestApp.card, "fav.mp3");
        files.onContextItemSelected(new RoboMenuItem(7));
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(fav), send.getParcelableExtra(Intent.EXTRA_STREAM));
        files.onContextItemSelected(new RoboMenuItem(31));
        files.onContextItemSelected(new RoboMenuItem(34));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(files, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(files, RingtoneManager.TYPE_NOTIFICATION));
        files.onContextItemSelected(new RoboMenuItem(3));
        Dialog properties = ShadowDialog.getLatestDialog();
        assertEquals(fav.getAbsolutePath(),
                ((android.widget.TextView) properties.findViewById(R.id.locationText)).getText().toString());
    }

    @Test
    public void reloadsTheFolderWhenTheCardIsMounted() throws Exception {
        open();
        TestCard.write(new File(TestApp.card, "late.txt"), 10);
        files.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(TestApp.card)));
        ShadowLooper.idleMainLooper();
        assertTrue(names().contains("late.txt"));
    }

    @Test
    public void refusesEmptyIllegalAndExistingFolderNames() throws Exception {
        open("dup/keep.txt");
        int[] messages = { R.string.folder_name_is_empty, R.string.file_name_with_illegal_characters,
                R.string.folder_already_exists };
        String[] names = { "", "a:b", "dup" };
        for (int i = 0; i < names.length; i++) {
            EditText name = newFolderDialog();
            name.setText(names[i]);
            name.getRootView().findViewById(R.id.newfolderOKButton).performClick();
            assertTrue(ShadowToast.showedToast(files.getString(messages[i])));
        }
        assertFalse(new File(TestApp.card, "a:b").exists());
    }

    @Test
    public void reportsABrokenArchiveAsAnExtractError() throws Exception {
        open();
        File zip = zip("bad.zip", new byte[4096]);
        new java.io.RandomAccessFile(zip, "rw").setLength(60);
        files.reloadCurrentFolder();
        select("bad.zip");
        files.onContextItemSelected(new RoboMenuItem(8));
        files.findViewById(R.id.saveButton).performClick();
        waitFor(() -> !files.extractDialog.isShowing());
        assertTrue(ShadowToast.showedToast(files.getString(R.string.extract_error)));
        assertFalse(ShadowToast.showedToast(files.getString(R.string.compress_error)));
    }

    @Test
    public void resumesTheLastFolderAndHidesHiddenFilesWhenAsked() throws Exception {
        open("last/.hidden", "last/shown.txt");
        click("last");
        files.onStop();
        android.preference.PreferenceManager.getDefaultSharedPreferences(files).edit().putBoolean("showhidden", false)
                .commit();
        host = TestApp.host(FileManagerActivity.class, new Intent(host, FileManagerActivity.class));
        host.findViewById(R.id.filesTabButton).performClick();
        files = TestApp.current(host);
        waitFor(() -> !files.loadingDialog.isShowing());
        assertEquals(asList(null, "shown.txt"), names());
    }

    private FilesBrowserActivity handOn(Intent intent) throws Exception {
        host = TestApp.host(FileManagerActivity.class, intent.setClass(host, FileManagerActivity.class));
        FilesBrowserActivity tab = TestApp.current(host);
        waitFor(() -> !tab.loadingDialog.isShowing());
        return tab;
    }

    private void open(String... paths) throws Exception {
        host = TestApp.launch();
        for (String path : paths) {
            TestCard.write(new File(TestApp.card, path), 10);
        }
        host.findViewById(R.id.filesTabButton).performClick();
        files = TestApp.current(host);
        waitFor(() -> !files.loadingDialog.isShowing());
    }

    private static File zip(String name, byte[] inner) throws Exception {
        File zip = new File(TestApp.card, name);
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
        out.putNextEntry(new java.util.zip.ZipEntry("inner.txt"));
        out.write(inner);
        out.close();
        return zip;
    }

    private EditText newFolderDialog() {
        files.onOptionsItemSelected(new RoboMenuItem(5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (EditText) dialog.findViewById(R.id.newFolderEditText);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.fileAdapter.getCount(); i++) {
            File file = ((FileInfo) files.fileAdapter.getItem(i)).getFile();
            names.add(file == null ? null : file.getName());
        }
        return names;
    }

    private void tick(String name) {
        box(name).performClick();
    }

    private CompoundButton box(String name) {
        return (CompoundButton) files.listView.getChildAt(position(name) - files.listView.getFirstVisiblePosition())
                .findViewById(R.id.fileCheckbox);
    }

    private int position(String name) {
        return names().indexOf(name);
    }

    private void click(String name) {
        int position = position(name);
        files.listView.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private void select(String name) {
        files.onItemLongClick(files.listView, null, position(name), 0);
    }

    private static List<String> asList(String... names) {
        return java.util.Arrays.asList(names);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
