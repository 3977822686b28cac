package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;

import com.mirovik.star.filemanager.adapter.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CategorySearchTest {

    private final Set<String> found = new TreeSet<String>();
    private boolean finished;

    private void search(File root, String query, int category) throws InterruptedException {
        found.clear();
        finished = false;
        new CategorySearch(RuntimeEnvironment.getApplication(), query, root, new SearchListener() {
            public void onSearchStart() { }
            public synchronized void onResult(FileInfo fileInfo) { found.add(fileInfo.getFile().getName()); }
            public void onFinish() { finished = true; }
        }, category);
        for (int i = 0; i < 500 && !finished; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aCategoryKeepsOnlyItsOwnFileTypes() throws Exception {
        File root = TestCard.mount();
        for (String name : new String[] { "a/Trip.JPG", "a/b/trip.mp3", "trip.pdf", "trip.apk", "trip.zip", "trip.dat", "trip/x.txt" }) {
            TestCard.write(new File(root, name), 1);
        }

        search(root, "trip", 1);
        assertEquals("[Trip.JPG]", found.toString());
        search(root, "trip", 7);
        assertEquals("[trip.dat]", found.toString());
        search(root, "trip", 0);
        assertEquals("[Trip.JPG, trip, trip.apk, trip.dat, trip.mp3, trip.pdf, trip.zip]", found.toString());
    }
}
