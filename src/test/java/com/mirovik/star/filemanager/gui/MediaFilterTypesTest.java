package com.mirovik.star.filemanager.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Each category screen's type code, which must equal the item's index in its format dialog. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilterTypesTest {

    private static void check(java.util.function.ToIntFunction<File> type, Object... nameThenCode) {
        assertEquals(-1, type.applyAsInt(null));
        for (int i = 0; i < nameThenCode.length; i += 2)
            assertEquals((String) nameThenCode[i], (int) nameThenCode[i + 1], type.applyAsInt(new File((String) nameThenCode[i])));
    }

    @Test
    public void musicAllMp3WavMidOther() {
        check(MusicActivity::getMusicFileType, "a.MP3", 1, "a.wav", 2, "a.mid", 3, "a.midi", 3, "a.ogg", 4);
    }

    @Test
    public void videoAllMp4MpegThreeGpAviMovRmOther() {
        check(VideoActivity::getVideoType, "a.mp4", 1, "a.MPEG", 1, "a.3gp", 2, "a.avi", 3, "a.mov", 4, "a.rm", 5,
                "a.rmvb", 5, "a.mkv", 6);
    }

    @Test
    public void documentAllTxtDocPptXlsPdfEpubOther() {
        check(DocumentActivity::documentTypeOf, "a.txt", 1, "a.docx", 2, "a.pptx", 3, "a.XLS", 4, "a.pdf", 5,
                "a.epub", 6, "a.html", 7);
    }

    @Test
    public void archiveAllZipTarJarRarGzBz2SevenZip() {
        check(ArchiveActivity::detectArchiveType, "a.zip", 1, "a.tar", 2, "a.jar", 3, "a.rar", 4, "a.tar.gz", 5,
                "a.bz2", 6, "a.7z", 7, "a.iso", 0);
    }
}
