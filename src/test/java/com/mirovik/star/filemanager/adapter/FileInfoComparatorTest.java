package com.mirovik.star.filemanager.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileInfoComparatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String sorted(int key, int order, File... files) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        for (File file : files) {
            list.add(new FileInfo(file, 0));
        }
        Collections.sort(list, new FileInfoComparator(key, order));
        StringBuilder names = new StringBuilder();
        for (FileInfo info : list) {
            names.append(info.getFile().getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void sizeOrderPutsFoldersFirstAndHoldsPastTwoGigabytes() throws Exception {
        File big = folder.newFile("big.iso");
        RandomAccessFile sparse = new RandomAccessFile(big, "rw");
        sparse.setLength(3L << 30);
        sparse.close();
        File small = folder.newFile("small.txt");
        File dir = folder.newFolder("dir");

        assertEquals("dir small.txt big.iso", sorted(2, 1, big, small, dir));
        assertEquals("dir big.iso small.txt", sorted(2, 0, small, big, dir));
    }

    @Test
    public void nameOrderReadsAChineseInitialAsItsPinyinLetter() throws Exception {
        File zhang = folder.newFile("\u5f20.txt");
        File b = folder.newFile("b.txt");
        File a = folder.newFolder("a");

        assertEquals("a b.txt \u5f20.txt", sorted(1, 1, zhang, b, a));
    }
}
