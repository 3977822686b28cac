package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommended-apps page as the main screen's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class BoutiqueActivityTest {

    @Test
    public void loadsThePageUnderItsProgressBar() throws Exception {
        FileManagerActivity host = TestApp.launch();
        shadowOf(host).clickMenuItem(8);
        BoutiqueActivity boutique = Robolectric.buildActivity(BoutiqueActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView page = (WebView) boutique.findViewById(R.id.boutiqueWebview);
        assertEquals("http://market.example/recommend_apk/index.php", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, boutique.progressBar.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, boutique.progressBar.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, boutique.progressBar.getVisibility());
    }
}
