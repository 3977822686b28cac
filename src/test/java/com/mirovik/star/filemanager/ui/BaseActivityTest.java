package com.mirovik.star.filemanager.ui;

import static com.mirovik.star.filemanager.FileManagerActivityTest.shows;
import static com.mirovik.star.filemanager.FileManagerActivityTest.waitFor;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.TestCard;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The list rules of the base screen, through the file browser tab. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static BaseActivity filesTab() throws Exception {
        FileManagerActivity host = TestApp.launch();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(TestApp.card, "a.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        TestCard.write(new File(TestApp.card, "b.txt"), 1);
        host.findViewById(R.id.filesTabButton).performClick();
        final BaseActivity files = TestApp.current(host);
        waitFor(() -> shows(files, "b.txt"));
        return files;
    }

    private static FileInfo row(BaseActivity list, String name) {
        for (int i = 0; i < list.fileAdapter.getCount(); i++) {
            FileInfo info = (FileInfo) list.fileAdapter.getItem(i);
            if (info.getFile() != null && name.equals(info.getFile().getName()))
                return info;
        }
        return null;
    }

    @Test
    public void visibleImageRowsGetTheirThumbnail() throws Exception {
        final BaseActivity files = filesTab();
        files.onScroll(files.listView, 0, files.fileAdapter.getCount(), files.fileAdapter.getCount());
        waitFor(() -> row(files, "a.png").getIcon() != null);
    }

    @Test
    public void favoritesButtonAddsTheCheckedRowsOnce() throws Exception {
        final BaseActivity files = filesTab();
        row(files, "a.png").setChecked(true);
        row(files, "b.txt").setChecked(true);
        files.favoritesBarButton.performClick();
        waitFor(() -> files.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        row(files, "a.png").setChecked(true);
        row(files, "b.txt").setChecked(true);
        files.favoritesBarButton.performClick();
        waitFor(() -> files.getString(R.string.they_already_exists_in_your_favorites).equals(
                ShadowToast.getTextOfLatestToast()));
    }
}
