package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.await;
import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.image;
import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.openPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridShowActivityTest {


    private static FileManagerActivity host;

    private static Intent folderIntent;

    /** From the main screen: the photo tile, then the first folder's tile. */
    static PhotoGridShowActivity openGrid() throws Exception {
        if (folderIntent == null) {
            PhotoCategoryActivity photos = openPhotos(host);
            photos.onItemClick(photos.gridView, null, 0, 0);
            folderIntent = shadowOf(photos).getNextStartedActivityForResult().intent;
        }
        final PhotoGridShowActivity grid = Robolectric.buildActivity(PhotoGridShowActivity.class, folderIntent).setup()
                .get();
        await(() -> !grid.loadingDialog.isShowing());
        return grid;
    }

    static String names(PhotoGridShowActivity grid) {
        String names = "";
        for (int i = 0; i < grid.photoAdapter.getCount(); i++) {
            names += grid.photoAdapter.getFileInfo(i).getFile().getName() + " ";
        }
        return names.trim();
    }

    static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void images(int... sizes) throws Exception {
        folderIntent = null;
        host = TestApp.launch();
        for (int i = 0; i < sizes.length; i++) {
            image(new File(TestApp.card, "DCIM/Camera/" + (char) ('a' + i) + ".jpg"), sizes[i], sizes[i], Color.BLUE);
        }
    }

    @Test
    public void opensAPhotoAndDeletesTheSelectionThenAsksTheFoldersToRescan() throws Exception {
        images(40, 40);
        final PhotoGridShowActivity grid = openGrid();
        assertEquals(2, grid.photoAdapter.getCount());

        File first = grid.photoAdapter.getFileInfo(0).getFile();
        grid.onItemClick(grid.gridView, null, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());
        assertEquals("image/jpeg", view.getType());

        grid.findViewById(R.id.photoselectButton).performClick();
        grid.onItemClick(grid.gridView, null, 0, 0);
        grid.findViewById(R.id.delectBarButton).performClick();
        clickPositive();
        await(() -> grid.photoAdapter.getCount() == 1);
        assertFalse(first.exists());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(grid.isFinishing());
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(grid.isFinishing());
        assertEquals(200, shadowOf(grid).getResultCode());
    }

    @Test
    public void sortsByNameAndSizeBothWaysAndOpensInTheSavedOrder() throws Exception {
        images(30, 50, 40);
        PhotoGridShowActivity grid = openGrid();
        grid.findViewById(R.id.sortTypeImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("c.jpg b.jpg a.jpg", names(grid));
        grid.findViewById(R.id.sortImage).performClick();
        assertEquals("a.jpg b.jpg c.jpg", names(grid));
        grid.findViewById(R.id.sortTypeImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("a.jpg c.jpg b.jpg", names(grid));
        grid.onStop();

        assertEquals("a.jpg c.jpg b.jpg", names(openGrid()));
    }

    @Test
    public void renameKeepsTheExtensionAndPropertiesGiveThePixelSize() throws Exception {
        images(700);
        final PhotoGridShowActivity grid = openGrid();
        grid.onItemLongClick(grid.gridView, null, 0, 0);
        grid.onContextItemSelected(new RoboMenuItem(17));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.renameEditText);
        assertEquals("a", name.getText().toString());
        name.setText("sea");
        clickPositive();
        File renamed = new File(TestApp.card, "DCIM/Camera/sea.jpg");
        assertTrue(renamed.exists());
        Cursor rows = ImageUtil.queryImages(grid, -1);
        rows.moveToFirst();
        assertEquals(renamed.getPath(), rows.getString(1));

        grid.onContextItemSelected(new RoboMenuItem(3));
        await(() -> grid.pixelText.getText().length() > 0);
        assertEquals("700x700", grid.pixelText.getText().toString());
    }
}
