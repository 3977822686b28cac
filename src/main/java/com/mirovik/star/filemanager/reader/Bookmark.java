package com.mirovik.star.filemanager.reader;

/**
 * A saved place in a text file: the page's text range, its title (postion) and opening words.
 */
public class Bookmark {

	private final int id;

	private final int begin;

	private final int end;

	private final String content;

	private final String postion;

	public Bookmark(int id, int begin, int end, String content, String postion) {
		this.id = id;
		this.begin = begin;
		this.end = end;
		this.content = content;
		this.postion = postion;
	}

	public int getId() {
		return id;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * The list row: the page title, then the page's opening words.
	 */
	@Override
	public String toString() {
		return postion + "\n" + content;
	}
}
