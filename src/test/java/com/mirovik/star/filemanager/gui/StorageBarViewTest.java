package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageBarViewTest {

    @Test
    public void theBarShowsEachCategorysShareOfTheCard() throws Exception {
        ShadowStatFs.registerStats(TestCard.mount(), 1000, 400, 400);
        // documents take three times the photos' space
        FileManagerApplication.setListAdapter(new StorageStats(3 * 4096, 0, 0, 4096, 0, 0));
        StorageBarView bar = new StorageBarView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        bar.layout(0, 0, 205, 30);
        Bitmap drawn = Bitmap.createBitmap(205, 30, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));

        assertNotEquals("photos and documents in their colours", drawn.getPixel(25, 25), drawn.getPixel(150, 25));
        assertEquals("photos take a quarter", drawn.getPixel(25, 25), drawn.getPixel(48, 25));
        assertEquals("documents the rest", drawn.getPixel(150, 25), drawn.getPixel(56, 25));
    }
}
