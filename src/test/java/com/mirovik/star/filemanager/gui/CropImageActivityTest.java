package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.await;
import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.task.TestCard;
import com.mirovik.star.filemanager.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    static CropImageActivity crop(Intent intent) throws Exception {
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        await(() -> crop.selectedHighlight != null);
        return crop;
    }

    static void drag(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void cropsTheCentredBoxAndTheViewerShowsTheSavedImage() throws Exception {
        File a = image(new File(TestCard.mount(), "Pictures/a.jpg"), 40, 30, Color.RED);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(a), "image/jpeg");
        ImagesViewerActivity viewer = Robolectric.buildActivity(ImagesViewerActivity.class, intent).setup().get();
        viewer.onContextItemSelected(new RoboMenuItem(37));
        IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(112, started.requestCode);
        final CropImageActivity crop = crop(started.intent);
        // 4/5 of the shorter side, centred
        assertEquals(new Rect(8, 3, 32, 27), crop.selectedHighlight.getCropRect());

        crop.findViewById(R.id.cropSaveButton).performClick();
        await(() -> crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(new File(a.getParent(), "a-1.jpg").getPath(), viewer.currentPath);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(viewer.currentPath, bounds);
        assertEquals(24, bounds.outWidth);
        assertEquals(24, bounds.outHeight);
        assertEquals("shown: the cropped image", 24,
                ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theBoxKeepsItsAspectAndStaysInsideTheImage() throws Exception {
        File a = image(new File(TestCard.mount(), "Pictures/a.jpg"), 200, 150, Color.RED);
        Intent intent = new Intent().setData(Uri.fromFile(a)).putExtra("aspectX", 2).putExtra("aspectY", 1);
        CropImageActivity crop = crop(intent);
        CropHighlighter box = crop.selectedHighlight;
        assertEquals(new Rect(40, 45, 160, 105), box.getCropRect());
        drag(crop.imageView, box.cropRect.centerX(), box.cropRect.centerY(), 500);
        assertEquals(new Rect(80, 45, 200, 105), box.getCropRect());
        drag(crop.imageView, box.cropRect.left, box.cropRect.centerY(), -500);
        assertEquals(new Rect(0, 25, 200, 125), box.getCropRect());
        drag(crop.imageView, box.cropRect.left, box.cropRect.centerY(), 500);
        assertEquals(25, box.getCropRect().width());
        assertEquals(13, box.getCropRect().height());
    }

    @Test
    public void anotherAppsPickedPhotoIsCroppedIntoTheWallpaper() throws Exception {
        image(new File(TestCard.mount(), "DCIM/Camera/a.jpg"), 40, 30, Color.RED);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true")
                .putExtra("setWallpaper", true);
        final PhotoCategoryActivity photos = Robolectric.buildActivity(PhotoCategoryActivity.class, pick).setup().get();
        await(() -> !photos.loadingDialog.isShowing());
        photos.onItemClick(photos.gridView, null, 0, 0);
        IntentForResult toGrid = shadowOf(photos).getNextStartedActivityForResult();
        final PhotoGridShowActivity grid = Robolectric.buildActivity(PhotoGridShowActivity.class, toGrid.intent).setup()
                .get();
        await(() -> !grid.loadingDialog.isShowing());
        grid.onItemClick(grid.gridView, null, 0, 0);
        IntentForResult toCrop = shadowOf(grid).getNextStartedActivityForResult();
        final CropImageActivity crop = crop(toCrop.intent);
        crop.findViewById(R.id.cropSaveButton).performClick();
        await(() -> crop.isFinishing());

        shadowOf(grid).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("Successfully set as wallpaper", ShadowToast.getTextOfLatestToast());
        shadowOf(photos).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertTrue(photos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        Uri cropped = shadowOf(photos).getResultIntent().getData();
        assertEquals("a-1.jpg", ImageUtil.getImageFile(photos, ContentUris.parseId(cropped)).getName());
    }
}
