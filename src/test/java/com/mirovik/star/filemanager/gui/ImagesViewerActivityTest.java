package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.await;
import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesViewerActivityTest {

    static ImagesViewerActivity view(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/jpeg");
        return Robolectric.buildActivity(ImagesViewerActivity.class, intent).setup().get();
    }

    static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void flingsThroughTheFolderAndSavesARotatedCopy() throws Exception {
        File card = TestCard.mount();
        File a = image(new File(card, "Pictures/a.jpg"), 40, 30, Color.RED);
        image(new File(card, "Pictures/b.jpg"), 40, 30, Color.GREEN);
        final ImagesViewerActivity viewer = view(a);
        assertEquals(2, viewer.imageList.size());
        int first = viewer.currentIndex;
        View root = viewer.findViewById(R.id.rootLayout);
        fling(root, 300, 50);
        fling(root, 50, 300);
        assertEquals(first, viewer.currentIndex);
        assertEquals("First picture", ShadowToast.getTextOfLatestToast());

        viewer.onContextItemSelected(new RoboMenuItem(39));
        viewer.findViewById(R.id.imagesave).performClick();
        await(() -> viewer.edited);
        assertEquals(new File(a.getParent(), "a-1.jpg"), viewer.savedFile);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(viewer.savedFile.getPath(), bounds);
        assertEquals(30, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(Uri.fromFile(viewer.savedFile), shadowOf(viewer).getResultIntent().getData());
    }

    @Test
    public void aFileTheMediaProviderDoesNotKnowListsOnlyTheImagesOfItsFolder() throws Exception {
        File card = TestCard.mount();
        TestCard.write(new File(card, "Download/a.txt"), 10);
        File b = image(new File(card, "Download/b.jpg"), 40, 30, Color.RED);
        image(new File(card, "Download/c.png"), 40, 30, Color.RED);
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        ImagesViewerActivity viewer = view(b);
        assertEquals(2, viewer.imageList.size());
        assertEquals(b, viewer.imageList.get(viewer.currentIndex).getFile());
    }
}
