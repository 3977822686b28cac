package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void listsTheFavoritesDropsStaleOnesAndOpensAFolderInTheFilesTab() throws Exception {
        FileManagerActivity host = TestApp.launch();
        File folder = new File(TestApp.card, "fav");
        TestCard.write(new File(folder, "doc.txt"), 10);
        AppConstants.lock.lock();
        FileDatabase db = new FileDatabase(host).open();
        db.clearFavorites();
        db.insertFavorite(folder.getAbsolutePath());
        db.insertFavorite(new File(folder, "doc.txt").getAbsolutePath());
        db.insertFavorite(new File(TestApp.card, "gone.txt").getAbsolutePath());
        db.close();
        AppConstants.lock.unlock();

        CategoriesBrowserActivity categories = TestApp.current(host);
        categories.findViewById(R.id.favoritesLinearLayout).performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        FilesBrowserActivityTest.waitFor(() -> !favorites.loadingDialog.isShowing());

        assertEquals(2, FileManagerApplication.getAdapter().getSpacing());
        AppConstants.lock.lock();
        assertEquals(2, new FileDatabase(host).open().queryFavorites().getCount());
        AppConstants.lock.unlock();
        favorites.findViewById(R.id.sortTypeLinearLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(1, favorites.fileAdapter.getCount());
        favorites.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("ExtraFavorites", false));
        assertEquals(Uri.fromFile(folder), open.getData());

        FilesBrowserActivity files = TestApp.current(TestApp.host(FileManagerActivity.class, open));
        FilesBrowserActivityTest.waitFor(() -> !files.loadingDialog.isShowing());
        assertEquals(new File(folder, "doc.txt"), ((FileInfo) files.fileAdapter.getItem(1)).getFile());
        files.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent()
                .getClassName());
    }
}
