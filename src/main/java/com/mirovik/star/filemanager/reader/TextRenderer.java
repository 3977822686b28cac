package com.mirovik.star.filemanager.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays a text file out in pages of the screen's size and draws the current page. Offsets are
 * character offsets into the decoded text.
 */
public class TextRenderer {

	private final int width;

	private final int height;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int fontSize;

	private int backgroundColor;

	private Bitmap backgroundBitmap;

	private String filePath;

	private String text = "";

	private int pageStart;

	private int pageEnd;

	// The lines of the current page; null until the page is laid out again.
	private List<String> lines;

	public TextRenderer(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Reads the whole file and shows its first page. The charset is taken from a byte order mark,
	 * else UTF-8 when the bytes are valid UTF-8, else GBK.
	 */
	public void openFile(String path) throws IOException {
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		text = decode(bytes).replace("\r\n", "\n");
		filePath = path;
		pageStart = 0;
		layout();
	}

	static String decode(byte[] b) {
		if (b.length >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
			return new String(b, 3, b.length - 3, Charset.forName("UTF-8"));
		}
		if (b.length >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) {
			return new String(b, 2, b.length - 2, Charset.forName("UTF-16LE"));
		}
		if (b.length >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
			return new String(b, 2, b.length - 2, Charset.forName("UTF-16BE"));
		}
		try {
			return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, Charset.forName("GBK"));
		}
	}

	public String getFilePath() {
		return filePath;
	}

	private int margin() {
		return fontSize / 2;
	}

	private int lineHeight() {
		return fontSize * 4 / 3;
	}

	private int linesPerPage() {
		return Math.max(1, (height - 2 * margin()) / lineHeight());
	}

	/**
	 * The end of the line that starts at start: the line takes what fits in the page's width, up
	 * to the end of its paragraph, whose newline it consumes, or to a space, which it takes. A word
	 * of Latin letters or digits is not split when the line has a space before it.
	 */
	private int lineEnd(int start) {
		int para = text.indexOf('\n', start);
		if (para < 0) {
			para = text.length();
		}
		int end = start + Math.max(1, paint.breakText(text, start, para, true, width - 2 * margin(), null));
		if (end >= para) {
			return Math.min(para + 1, text.length());
		}
		if (text.charAt(end) == ' ') {
			return end + 1;
		}
		if (isWordChar(text.charAt(end)) && isWordChar(text.charAt(end - 1))) {
			int space = text.lastIndexOf(' ', end - 1);
			if (space > start) {
				end = space + 1;
			}
		}
		return end;
	}

	private static boolean isWordChar(char c) {
		return c < 128 && Character.isLetterOrDigit(c);
	}

	/**
	 * Lays out the page that begins at the page start and sets the page end after its last line.
	 */
	public void loadPage() throws IOException {
		layout();
	}

	private void layout() {
		lines = new ArrayList<String>();
		int pos = pageStart;
		while (lines.size() < linesPerPage() && pos < text.length()) {
			int end = lineEnd(pos);
			lines.add(text.substring(pos, end).replace("\n", ""));
			pos = end;
		}
		pageEnd = pos;
	}

	/**
	 * Drops the current layout, so that the next drawing lays the page out again from its start
	 * with the present font size.
	 */
	public void resetLayout() {
		lines = null;
	}

	public void drawPage(Canvas canvas) {
		if (lines == null) {
			layout();
		}
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, width, height), null);
		} else {
			canvas.drawColor(backgroundColor);
		}
		for (int i = 0; i < lines.size(); i++) {
			canvas.drawText(lines.get(i), margin(), margin() + fontSize + i * lineHeight(), paint);
		}
	}

	/**
	 * Turns to the next page. False on the last page.
	 */
	public boolean nextPage() {
		if (lines == null) {
			layout();
		}
		if (pageEnd >= text.length()) {
			return false;
		}
		pageStart = pageEnd;
		lines = null;
		return true;
	}

	/**
	 * Turns back a page: the new page is the screenful of lines that ends where the current page
	 * begins. False on the first page.
	 */
	public boolean previousPage() {
		if (pageStart <= 0) {
			return false;
		}
		List<Integer> starts = new ArrayList<Integer>();
		int pos = pageStart;
		while (starts.size() < linesPerPage() && pos > 0) {
			int para = text.lastIndexOf('\n', pos - 2) + 1;
			List<Integer> paragraph = new ArrayList<Integer>();
			for (int s = para; s < pos; s = lineEnd(s)) {
				paragraph.add(s);
			}
			starts.addAll(0, paragraph);
			pos = para;
		}
		pageStart = starts.get(Math.max(0, starts.size() - linesPerPage()));
		lines = null;
		return true;
	}

	/**
	 * Moves the page start to a fraction (0..1) of the text.
	 */
	public void seekTo(double fraction) {
		pageStart = Math.min((int) (fraction * text.length()), Math.max(0, text.length() - 1));
		lines = null;
	}

	/**
	 * Moves the page start back to the start of the line it falls in.
	 */
	public void adjustPosition() {
		int line = text.lastIndexOf('\n', pageStart - 1) + 1;
		for (int end = lineEnd(line); end <= pageStart && end < text.length(); end = lineEnd(line)) {
			line = end;
		}
		pageStart = line;
		lines = null;
	}

	/**
	 * How far into the text the page starts, from 0 to 1.
	 */
	public double getProgress() {
		return text.length() == 0 ? 0 : (double) pageStart / text.length();
	}

	/**
	 * The page's position in the text as a percentage, the title of a bookmark.
	 */
	public String getPageTitle() {
		return String.format("%.2f%%", getProgress() * 100);
	}

	/**
	 * The page's opening words, the summary of a bookmark.
	 */
	public String getPageSummary() {
		return text.substring(pageStart, Math.min(pageEnd, pageStart + 20)).replace('\n', ' ').trim();
	}

	public int getPageStart() {
		return pageStart;
	}

	public void setPageStart(int start) {
		pageStart = start;
	}

	public int getPageEnd() {
		return pageEnd;
	}

	public void setPageEnd(int end) {
		pageEnd = end;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int size) {
		fontSize = size;
		paint.setTextSize(size);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
	}
}
