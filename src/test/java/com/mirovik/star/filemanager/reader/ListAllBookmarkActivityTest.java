package com.mirovik.star.filemanager.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.mirovik.star.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListAllBookmarkActivityTest {

    static ListAllBookmarkActivity openList(TxtReaderActivity reader, IntentForResult[] request) {
        reader.findViewById(R.id.bookmarkImage).performClick();
        request[0] = shadowOf(reader).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ListAllBookmarkActivity.class, request[0].intent).setup().get();
    }

    @Test
    public void bookmarkIsAddedListedJumpedToAndDeleted() throws Exception {
        TxtReaderActivity reader = TxtReaderActivityTest.openBook().get();
        TxtReaderActivityTest.tap(reader, reader.screenWidth - 5);
        int second = reader.textRenderer.getPageStart();
        reader.findViewById(R.id.addbookmarkImage).performClick();
        TxtReaderActivityTest.tap(reader, 5);

        IntentForResult[] request = new IntentForResult[1];
        ListAllBookmarkActivity list = openList(reader, request);
        ListView rows = (ListView) list.findViewById(R.id.bookmarklist);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        shadowOf(reader).receiveResult(request[0].intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        assertEquals(second, reader.textRenderer.getPageStart());

        list = openList(reader, request);
        list.onItemLongClick(null, null, 0, 0);
        list.onContextItemSelected(new RoboMenuItem(1));
        assertEquals(View.VISIBLE, list.findViewById(R.id.nobookmarkText).getVisibility());
    }
}
