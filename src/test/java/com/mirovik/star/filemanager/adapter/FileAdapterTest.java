package com.mirovik.star.filemanager.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FileAdapter adapter = new FileAdapter(RuntimeEnvironment.getApplication());

    private String header(View row) {
        View separator = row.findViewById(R.id.separatorRelativeLayout);
        return separator.getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.separatorTextView)).getText().toString() : "";
    }

    private void show(long... ages) throws Exception {
        List<FileInfo> files = new ArrayList<FileInfo>();
        for (long age : ages) {
            File file = folder.newFile(age + ".txt");
            file.setLastModified(System.currentTimeMillis() - age * DAY);
            files.add(new FileInfo(file, R.drawable.icon_file));
        }
        adapter.updateFiles(files);
    }

    @Test
    public void dateGroupsHeadTodayYesterdayAndEarlier() throws Exception {
        show(0, 1, 10);
        adapter.setGrouping(0, 0, true);

        assertEquals("Today", header(adapter.getView(0, null, null)));
        assertEquals("Yesterday", header(adapter.getView(1, null, null)));
        assertEquals("Earlier", header(adapter.getView(2, null, null)));
    }

    @Test
    public void anUngroupedRowDropsTheHeaderOfTheRowItReuses() throws Exception {
        show(0);
        adapter.setGrouping(1, 1, true);
        View row = adapter.getView(0, null, null);
        assertEquals("0-9", header(row));

        adapter.setGrouping(1, 1, false);

        assertEquals("", header(adapter.getView(0, row, null)));
    }
}
