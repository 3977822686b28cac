package com.mirovik.star.filemanager.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MimeTypeMapTest {

    @Test
    public void officeWorkbooksOpenAsTheirOwnType() {
        MimeTypeMap map = MimeTypeMap.getInstance();
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                map.getMimeType(MimeTypeMap.getExtension("/sdcard/book.xlsx")));
        assertEquals("application/vnd.ms-excel.sheet.macroEnabled.12", map.getMimeType("xlsm"));
    }
}
