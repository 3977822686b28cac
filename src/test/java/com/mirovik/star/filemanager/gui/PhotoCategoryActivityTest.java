package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.MediaFolder;
import com.mirovik.star.filemanager.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCategoryActivityTest {

    /** Writes a w x h JPEG of one colour and indexes it as the device's scanner would. */
    static File image(File file, int w, int h, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        MediaProvider.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
        return file;
    }

    /** Runs the main looper until the condition holds: the screens load on their own threads. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** Clicks the photo tile of the main screen's categories tab and opens the screen it starts. */
    static PhotoCategoryActivity openPhotos(FileManagerActivity host) throws Exception {
        Activity categories = TestApp.current(host);
        categories.findViewById(R.id.photoLinearLayout).performClick();
        final PhotoCategoryActivity photos = Robolectric.buildActivity(PhotoCategoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> !photos.loadingDialog.isShowing());
        return photos;
    }

    @Test
    public void showsTheBucketsCameraFirstAndDeletesAFoldersPhotos() throws Exception {
        FileManagerActivity host = TestApp.launch();
        File a = image(new File(TestApp.card, "Pictures/a.jpg"), 40, 30, Color.RED);
        image(new File(TestApp.card, "DCIM/Camera/b.jpg"), 40, 30, Color.GREEN);
        image(new File(TestApp.card, "DCIM/Camera/c.jpg"), 40, 30, Color.BLUE);
        final PhotoCategoryActivity photos = openPhotos(host);

        assertEquals(2, photos.gridAdapter.getCount());
        MediaFolder camera = photos.gridAdapter.getCategory(0);
        assertEquals("Phone photos Camera", camera.getTitle());
        assertEquals(2, camera.getCount());
        assertEquals(1, photos.gridAdapter.getCategory(1).getCount());

        photos.onItemLongClick(photos.gridView, null, 1, 1);
        photos.onContextItemSelected(new RoboMenuItem(4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> photos.gridAdapter.getCount() == 1);
        assertEquals("Delete successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertEquals(2, ImageUtil.queryImages(photos, -1).getCount());
    }

    @Test
    public void onlyPhotosKeepsTheCameraFoldersAndIsSaved() throws Exception {
        FileManagerActivity host = TestApp.launch();
        image(new File(TestApp.card, "Pictures/a.jpg"), 40, 30, Color.RED);
        image(new File(TestApp.card, "DCIM/Camera/b.jpg"), 40, 30, Color.GREEN);
        final PhotoCategoryActivity photos = openPhotos(host);
        photos.onOptionsItemSelected(new RoboMenuItem(11));
        await(() -> !photos.loadingDialog.isShowing());

        assertEquals(1, photos.gridAdapter.getCount());
        assertEquals("Phone photos Camera", photos.gridAdapter.getCategory(0).getTitle());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(photos).getBoolean("showAllPhoto", true));
    }
}
