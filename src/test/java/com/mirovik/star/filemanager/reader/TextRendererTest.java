package com.mirovik.star.filemanager.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {

    @Test
    public void linesBreakAtSpacesAndNewlinesAndFitThePage() throws Exception {
        String text = "alpha beta gamma delta epsilon\n\nabcdefghijklmnopqrstuvwxyzabcdefghij";
        File file = new File(RuntimeEnvironment.getTempDirectory().create("txt").toFile(), "a.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        Paint paint = new Paint();
        paint.setTextSize(20);
        // 50 pixels high at size 20 hold one line a page, so the pages are the lines; the first
        // line ends just before a space, with margins of 10.
        int width = (int) paint.measureText("alpha beta") + 21;
        TextRenderer renderer = new TextRenderer(width, 50);
        renderer.setFontSize(20);
        renderer.openFile(file.getPath());
        assertEquals(11, renderer.getPageEnd());
        List<Integer> starts = new ArrayList<Integer>();
        do {
            int start = renderer.getPageStart();
            starts.add(start);
            String line = text.substring(start, renderer.getPageEnd());
            assertTrue(line, paint.measureText(line.trim()) <= width - 20);
            if (start > 0 && start < 31) {
                assertEquals(line, ' ', text.charAt(start - 1));
            }
        } while (renderer.nextPage());
        // The empty line is a line; the word too long for one is split.
        assertTrue(starts.contains(31));
        assertTrue(starts.contains(32));
        assertTrue(starts.get(starts.size() - 1) > 32);

        for (int i = starts.size() - 2; i >= 0; i--) {
            assertTrue(renderer.previousPage());
            assertEquals((int) starts.get(i), renderer.getPageStart());
        }
        assertFalse(renderer.previousPage());

        renderer.seekTo(0.8);
        renderer.adjustPosition();
        assertTrue(starts.contains(renderer.getPageStart()));
    }

    @Test
    public void charsetIsTheByteOrderMarksThenUtf8ThenGbk() throws Exception {
        String chinese = "\u4e2d\u6587";
        assertEquals(chinese, TextRenderer.decode(chinese.getBytes("GBK")));
        assertEquals(chinese, TextRenderer.decode(chinese.getBytes("UTF-8")));
        byte[] utf8 = chinese.getBytes("UTF-8");
        byte[] marked = new byte[utf8.length + 3];
        marked[0] = (byte) 0xEF;
        marked[1] = (byte) 0xBB;
        marked[2] = (byte) 0xBF;
        System.arraycopy(utf8, 0, marked, 3, utf8.length);
        assertEquals(chinese, TextRenderer.decode(marked));
        byte[] utf16 = chinese.getBytes("UTF-16LE");
        marked = new byte[utf16.length + 2];
        marked[0] = (byte) 0xFF;
        marked[1] = (byte) 0xFE;
        System.arraycopy(utf16, 0, marked, 2, utf16.length);
        assertEquals(chinese, TextRenderer.decode(marked));
    }
}
