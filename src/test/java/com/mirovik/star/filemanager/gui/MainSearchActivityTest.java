package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {

    private FileManagerActivity host;
    private MainSearchActivity search;
    private ListView list;

    /** Lets the workers run and their messages reach the screen, until done holds (5 s at most). */
    static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        settle();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((FileInfo) list.getAdapter().getItem(i)).getFile().getName());
        return names;
    }

    /** The names found, in name order. */
    static String found(ListView list) {
        return new TreeSet<String>(names(list)).toString();
    }

    /** How many favorites the table holds: of the given paths, or in all with none given. */
    static int favorites(Context context, File... files) {
        FileDatabase database = new FileDatabase(context).open();
        int count = 0;
        for (File file : files) {
            Cursor cursor = database.findFavoritesByPath(file.getAbsolutePath());
            count += cursor.getCount();
            cursor.close();
        }
        if (files.length == 0) {
            Cursor cursor = database.queryFavorites();
            count = cursor.getCount();
            cursor.close();
        }
        database.close();
        return count;
    }

    static FileInfo row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((FileInfo) list.getAdapter().getItem(i)).getFile().getName().equals(name))
                return (FileInfo) list.getAdapter().getItem(i);
        return null;
    }

    /** Starts the app and opens the search tab. */
    private void start() throws Exception {
        host = TestApp.launch();
        host.findViewById(R.id.searchTabButton).performClick();
        search = TestApp.current(host);
        list = search.findViewById(R.id.listview);
    }

    /** Types the query in the main screen's search field. */
    private void type(String query) throws Exception {
        ((EditText) host.findViewById(R.id.searchEdit)).setText(query);
        settle(() -> search.isSearchDone());
    }

    private void tickAll(String... names) {
        for (String name : names) {
            int position = names(list).indexOf(name);
            list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.fileCheckbox).performClick();
        }
    }

    private void longPressMenu(String name, int item) {
        int position = names(list).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        search.onContextItemSelected(new RoboMenuItem(item));
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void resultsStreamInWithThumbnailsAndApkLabels() throws Exception {
        start();
        TestCard.write(new File(TestApp.card, "docs/report.txt"), 10);
        TestCard.write(new File(TestApp.card, "notes.txt"), 10);
        new File(TestApp.card, "reports").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(TestApp.card, "report.png"));
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Files.copy(new File("target/resources.ap_").toPath(), new File(TestApp.card, "report.apk").toPath());

        type("report");
        assertEquals("[report.apk, report.png, report.txt, reports]", found(list));
        assertNotNull(row(list, "report.png").getIcon());
        assertEquals(search.getString(R.string.app_name), row(list, "report.apk").getTitle());
        assertEquals(View.GONE, host.getBottomBar().getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchResultsText).getVisibility());

        type("zzz");
        assertTrue(names(list).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchResultsText).getVisibility());
    }

    @Test
    public void aResultOpensAndItsMenuActsOnIt() throws Exception {
        start();
        File folder = new File(TestApp.card, "music");
        File song = TestCard.write(new File(folder, "music.mp3"), 300);
        File notes = TestCard.write(new File(TestApp.card, "music.txt"), 10);
        File zip = TestCard.write(new File(TestApp.card, "music.zip"), 10);
        type("music");

        list.performItemClick(null, names(list).indexOf("music.mp3"), 0);
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());

        type("music");
        list.performItemClick(null, names(list).indexOf("music"), 0);
        Intent browse = shadowOf(search).getNextStartedActivityForResult().intent;
        assertTrue(browse.getBooleanExtra("ExtraOpenFile", false));
        assertEquals(folder.getAbsolutePath(), browse.getData().getPath());

        type("music");
        longPressMenu("music.mp3", 5);
        Intent copy = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(2, copy.getIntExtra("ExtraType", 0));
        assertEquals(song, ((FileInfo) copy.getParcelableArrayListExtra("ExtraList").get(0)).getFile());

        longPressMenu("music.zip", 8);
        Intent extract = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(FileManagerActivity.class.getName(), extract.getComponent().getClassName());
        assertTrue(extract.getBooleanExtra("ExtraExtract", false));
        assertEquals(zip, ((FileInfo) extract.getParcelableExtra("ExtraFile")).getFile());

        longPressMenu("music.mp3", 7);
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(android.net.Uri.fromFile(song), share.getParcelableExtra(Intent.EXTRA_STREAM));

        longPressMenu("music.mp3", 1);
        assertEquals(search.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favorites(search, song));
        assertEquals(favorites(search), FileManagerApplication.getAdapter().getSpacing());

        longPressMenu("music", 3);
        final TextView size = ShadowAlertDialog.getLatestDialog().findViewById(R.id.sizeText);
        settle(() -> size.getText().length() > 0);
        assertEquals(folder.getAbsolutePath(),
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.locationText)).getText().toString());
        assertEquals(search.getString(R.string.yes),
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.readableText)).getText().toString());
        assertEquals(android.text.format.Formatter.formatFileSize(search, 300), size.getText().toString());

        longPressMenu("music.txt", 4);
        confirm();
        settle(() -> !names(list).contains("music.txt"));
        assertFalse(notes.exists());
        assertFalse(names(list).contains("music.txt"));
    }

    @Test
    public void theBarActsOnTheTickedResults() throws Exception {
        start();
        File txt = TestCard.write(new File(TestApp.card, "a/plan.txt"), 10);
        File doc = TestCard.write(new File(TestApp.card, "plan.doc"), 10);
        File pdf = TestCard.write(new File(TestApp.card, "plan.pdf"), 10);
        type("plan");

        tickAll("plan.doc");
        final View bar = search.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        search.findViewById(R.id.compressBarButton).performClick();
        search.onContextItemSelected(new RoboMenuItem(10));
        Intent compress = shadowOf(search).getNextStartedActivityForResult().intent;
        assertTrue(compress.getBooleanExtra("ExtraCompress", false));
        assertEquals(1, compress.getIntExtra("ExtraType", 0));
        assertEquals(1, compress.getParcelableArrayListExtra("ExtraList").size());
        assertEquals(View.GONE, bar.getVisibility());

        tickAll("plan.doc");
        search.findViewById(R.id.selectAllBarButton).performClick();
        search.findViewById(R.id.favoritesBarButton).performClick();
        settle(() -> bar.getVisibility() == View.GONE);
        assertEquals(search.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
        assertEquals(3, favorites(search, doc, pdf, txt));
        assertEquals(favorites(search), FileManagerApplication.getAdapter().getSpacing());
        assertEquals(View.GONE, bar.getVisibility());

        tickAll("plan.pdf", "plan.txt");
        search.findViewById(R.id.delectBarButton).performClick();
        confirm();
        settle(() -> list.getCount() == 1);
        assertEquals("[plan.doc]", found(list));
    }

    @Test
    public void backClosesTheBarThenCancelsTheSearch() throws Exception {
        start();
        TestCard.write(new File(TestApp.card, "x.txt"), 1);
        type("x");
        tickAll("x.txt");

        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, search.findViewById(R.id.bottomBar).getVisibility());
        assertFalse(row(list, "x.txt").isChecked());
        assertFalse(search.isFinishing());

        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isSearchDone());
        assertTrue(search.isFinishing());
    }

    @Test
    public void namesMatchTheQueryLiterallyInAnyCase() throws Exception {
        start();
        TestCard.write(new File(TestApp.card, "A+B.txt"), 1);
        TestCard.write(new File(TestApp.card, "aab.txt"), 1);
        type("a+b");
        assertEquals("[A+B.txt]", found(list));
    }
}
