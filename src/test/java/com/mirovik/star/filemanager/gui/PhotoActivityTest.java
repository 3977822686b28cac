package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.await;
import static com.mirovik.star.filemanager.gui.PhotoCategoryActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;

import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.TestCard;
import com.mirovik.star.filemanager.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    @Test
    public void listsEveryImageDropsStaleRowsAndReturnsTheTappedOne() throws Exception {
        File card = TestCard.mount();
        image(new File(card, "DCIM/Camera/b.jpg"), 40, 30, Color.GREEN);
        File a = image(new File(card, "Pictures/a.jpg"), 40, 30, Color.RED);
        image(new File(card, "Pictures/gone.jpg"), 40, 30, Color.RED).delete();
        // another app asks for an image; PhotoActivity is one of the screens that answer
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        boolean offered = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(pick, 0)) {
            offered |= info.activityInfo.name.equals(PhotoActivity.class.getName());
        }
        assertTrue(offered);
        final PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, pick).setup().get();
        await(() -> !photos.loadingDialog.isShowing());

        assertEquals(2, photos.fileAdapter.getCount());
        assertEquals(2, ImageUtil.queryImages(photos, -1).getCount());
        int tapped = ((FileInfo) photos.fileAdapter.getItem(0)).getFile().equals(a) ? 0 : 1;
        photos.onItemClick(photos.listView, null, tapped, tapped);
        assertTrue(photos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        assertEquals(Uri.fromFile(a), shadowOf(photos).getResultIntent().getData());
    }
}
