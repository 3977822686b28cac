package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;

import com.mirovik.star.filemanager.adapter.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultFilterTest {

    @Test
    public void keepsNamesHoldingTheKeywordLiterally() throws Exception {
        List<FileInfo> source = new ArrayList<FileInfo>();
        for (String name : new String[] { "Report(1).doc", "report1.doc", "a(1)b", "other" }) {
            source.add(new FileInfo(new File("/sdcard", name), 0));
        }
        source.add(new FileInfo());
        final List<String> result = new ArrayList<String>();

        new ResultFilter(RuntimeEnvironment.getApplication(), "(1)", source, new ResultCallback() {
            public void onFilterDone(List found) {
                for (Object info : found) {
                    result.add(((FileInfo) info).getFile().getName());
                }
            }
        });
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[Report(1).doc, a(1)b]", result.toString());
    }
}
