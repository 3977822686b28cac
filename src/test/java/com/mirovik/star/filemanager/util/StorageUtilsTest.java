package com.mirovik.star.filemanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorageUtilsTest {

    @Test
    public void aNameWithAnyReservedCharacterIsIllegal() {
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            assertTrue(String.valueOf(c), StorageUtils.hasIllegalChars("a" + c + "b"));
        }
        assertFalse(StorageUtils.hasIllegalChars("My file (1).txt"));
    }
}
