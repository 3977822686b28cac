package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;

import com.mirovik.star.filemanager.adapter.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CacheScannerTest {

    @Test
    public void takesTrashNamesButLeavesTheCameraFolder() throws Exception {
        File root = TestCard.mount();
        TestCard.write(new File(root, "error.log"), 10);
        TestCard.write(new File(root, "app/.thumbnails/1.jpg"), 20);
        TestCard.write(new File(root, "app/.thumbnails/2.jpg"), 30);
        TestCard.write(new File(root, "app/notes.txt"), 40);
        TestCard.write(new File(root, "DCIM/crash.log"), 50);
        TestCard.write(new File(root, "catalog/prices.txt"), 60);
        CacheScanner scanner = CacheScanner.getInstance();

        scanner.run();

        Set<String> found = new HashSet<String>();
        for (FileInfo info : (ArrayList<FileInfo>) scanner.getResults()) {
            found.add(root.toURI().relativize(info.getFile().toURI()).getPath());
        }
        Set<String> expected = new HashSet<String>();
        expected.add("error.log");
        expected.add("app/.thumbnails/");
        expected.add("app/.thumbnails/1.jpg");
        expected.add("app/.thumbnails/2.jpg");
        assertEquals(expected, found);
    }
}
