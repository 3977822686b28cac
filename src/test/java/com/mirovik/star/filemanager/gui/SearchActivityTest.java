package com.mirovik.star.filemanager.gui;

import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.found;
import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.row;
import static com.mirovik.star.filemanager.gui.MainSearchActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.TestApp;
import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchesAsTypedWithAStoredCategory() throws Exception {
        FileManagerActivity host = TestApp.launch();
        TestCard.write(new File(TestApp.card, "a/plan.txt"), 10);
        TestCard.write(new File(TestApp.card, "plan.mp3"), 10);
        FileOutputStream out = new FileOutputStream(new File(TestApp.card, "plan.png"));
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        host.onOptionsItemSelected(new RoboMenuItem(2));
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText edit = search.findViewById(R.id.searchEdit);
        final ListView list = search.findViewById(R.id.listview);
        final SearchActivity screen = search;

        edit.setText("plan");
        settle(() -> screen.searchTask.isFinished());
        assertEquals("[plan.mp3, plan.png, plan.txt]", found(list));
        assertNotNull(row(list, "plan.png").getIcon());
        assertEquals(View.GONE, search.findViewById(R.id.searchProgressBar).getVisibility());

        search.findViewById(R.id.filterLinearLayout).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);
        edit.setText("pla");
        settle(() -> screen.searchTask.isFinished());
        assertEquals("[plan.txt]", found(list));

        list.getChildAt(0).findViewById(R.id.fileCheckbox).performClick();
        search.findViewById(R.id.favoritesBarButton).performClick();
        settle(() -> screen.findViewById(R.id.bottomBar).getVisibility() == View.GONE);
        assertEquals(search.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.bottomBar).getVisibility());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals(4, again.filterType);
        assertTrue(((EditText) again.findViewById(R.id.searchEdit)).getHint().toString()
                .startsWith(search.getString(R.string.document)));

        // the close icon cancels a search still running: it reports nothing once its walk runs
        List<Runnable> walks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(walks::add);
        edit.setText("plan");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchCloseImage).getVisibility());
        search.findViewById(R.id.searchCloseImage).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.searchCloseImage).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchProgressBar).getVisibility());
        walks.forEach(Runnable::run);
        settle();
        assertEquals("[]", found(list));
    }
}
