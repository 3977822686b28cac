/*
 * Watches a directory tree for file changes and keeps file database records and adapter counters
 * in step with it. startWatching walks the tree from rootPath and attaches a DirectoryObserver to
 * every directory, and those forward events with full paths into onEvent. Directory create and
 * delete events add or drop child observers. Attribute changes on archive, APK or document files
 * insert a new database row and raise the matching count and size totals. stopWatching detaches
 * every child and resets the list, so watching can start again.
 */
package com.mirovik.star.filemanager.observer;

import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SdCardObserver extends FileObserver {

	private FileManagerApplication app;
    private FileDatabase database;
    
    final private String tag = "SDCardObserver";
	private Matcher matcher;
	private Pattern quotePattern = Pattern.compile("'");
	
	private Cursor archiveCursor;
	private Cursor apkCursor;
	private Cursor docCursor;
	
	String rootPath;
	int mask;
	/**
	 * Null means not watching. startWatching and stopWatching use it as their on/off flag.
	 */
	List<DirectoryObserver> observers;

	public static int version = 3016;
	
	public SdCardObserver(String rootPath, Context context) {
		this(rootPath, context, FileObserver.ALL_EVENTS);
	}

	/**
	 * The mask given here is reused for every observer built during the tree walk. Directories
	 * created later use the two-argument DirectoryObserver constructor and so watch all events.
	 */
	private SdCardObserver(String rootPath, Context context, int mask) {
		super(rootPath, mask);
		Log.e("int", "init SDCardObserver");
		this.rootPath = rootPath;
		this.mask = mask;

        database = new FileDatabase(context);
		app = ((FileManagerApplication) context.getApplicationContext());
	}

	@Override
	public final void onEvent(int event, String path) {
		switch (event) {
			// 0x40000000 marks events on directories
			case FileObserver.CREATE | 0x40000000: {
				// path is already absolute because DirectoryObserver prefixes its own directory,
				// so the new observer watches the created subdirectory.
				DirectoryObserver o = new DirectoryObserver(this, path);
				observers.add(o);
				o.startWatching();
				break;
			}
	
			case FileObserver.DELETE | 0x40000000:
			for (DirectoryObserver o : observers) {
				// Matches on the full path recorded when the observer was created.
				if (o.path.equals(path)) {
					o.stopWatching();
					observers.remove(o);
					break;
				}
			}
			break;

			case FileObserver.ATTRIB:
				Log.e("Path", "Path=" + path);
				// Empty paths, and paths containing a single quote, are ignored before any
				// database work.
				if(Strings.isEmpty(path)) break;
				
				matcher = quotePattern.matcher(path);
				
				if(matcher.find()) break;
				
				String lowerPath = path.toLowerCase();
				try {
					// Checked in the order archive, APK, document. The extension lists do not
					// overlap, so a path matches at most one branch. Matching uses the lower-cased
					// path, so a file ending in .ZIP counts as an archive.
					if(lowerPath.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")){
						database.open();
						int rows;
						// Size is read from disk when the event arrives. File.length gives 0 for a
						// file that no longer exists.
						long size = new File(path).length();
						long tmpSize;
						Log.e("Path2", "Path=" + path);
						archiveCursor =database.findArchiversByPath(path);
						if(archiveCursor!=null){
							// Only a path with no existing record is counted, so repeated
							// attribute events on the same file add it once.
							if(archiveCursor.getCount() == 0){
								database.insertArchiver(path);
								
								// Example: with right at 4 and free at 1000, a 200-byte zip gives
								// right 5 and free 1200. Both values are stored in the database
								// first and then set on the adapters.
								rows = app.getAdapter().getRight() + 1;
								tmpSize = app.getListAdapter().getFree() + size;
								
								database.setArchivesStatistics(rows, tmpSize);
								
								app.getAdapter().setRight(rows);
								
								app.getListAdapter().setFree(tmpSize);
							}
							archiveCursor.close();
						}
						database.close();
					}else if(lowerPath.matches("^.+\\.(apk)$")){
						database.open();
						int rows;
						long size = new File(path).length();
						long tmpSize;
						Log.e("Path1", "Path=" + path);
						apkCursor = database.findApkArchiversByPath(path);
						if(apkCursor!=null){
							if(apkCursor.getCount() == 0){
								database.insertApkArchiver(path);
								
								// APK totals use the top counter and the used size, in the same
								// order of steps as the archive branch.
								rows = app.getAdapter().getTop() + 1;
								tmpSize = app.getListAdapter().getUsed() + size;
								
								database.setApksStatistics(rows, tmpSize);
								
								app.getAdapter().setTop(rows);
								
								app.getListAdapter().setUsed(tmpSize);
							}
							apkCursor.close();
						}
						database.close();
					}else if(lowerPath.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$")){
						database.open();
						int rows;
						long size = new File(path).length();
						long tmpSize;
						Log.e("Path3", "Path=" + path);
						docCursor = database.findDocumentsByPath(path);
						if(docCursor!=null){
							if(docCursor.getCount() == 0){
								// Documents are inserted with an extra argument of 0, unlike the
								// other two kinds.
								database.insertDocument(path, 0);
								
								// Document totals use the left counter and the total size.
								rows = app.getAdapter().getLeft() + 1;
								tmpSize = app.getListAdapter().getTotal() + size;
								
								database.setDocumentsStatistics(rows, tmpSize);
								
								app.getAdapter().setLeft(rows);
								
								app.getListAdapter().setTotal(tmpSize);
							}
							docCursor.close();
						}
						database.close();
					}
				} catch (Exception e) {
					// Any failure in file, database or adapter calls is logged, and that event is
					// dropped.
					Log.e(tag, "Exception", e);
				}
				
				break;
		}
	}

	/**
	 * Overrides the base method without calling it, so the root directory is watched only through
	 * the DirectoryObserver created for rootPath in the walk.
	 */
	@Override
	public final void startWatching() {
		// Already watching: returning here keeps a second call from duplicating every observer.
		if (observers != null) {
			return;
		}
	
		observers = new ArrayList<DirectoryObserver>();
	
		// Depth-first walk with an explicit stack, visiting every directory under rootPath as well
		// as rootPath itself.
		Stack<String> stack = new Stack<String>();
		stack.push(rootPath);
	
		while (!stack.isEmpty()) {
			String parent = stack.pop();
			observers.add(new DirectoryObserver(this, parent, mask));
			File path = new File(parent);
			File[] files = path.listFiles();
			// listFiles returns null for unreadable paths, so such a directory still gets an
			// observer but adds no children to the walk.
			if (files == null)
				continue;
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isDirectory()
						&& !files[i].getName().equals(".")
						&& !files[i].getName().equals("..")) {
					stack.push(files[i].getPath());
				}
			}
		}
	
		// Every observer is built before any starts, so events begin only after the whole walk is
		// finished.
		for (DirectoryObserver o : observers) {
			o.startWatching();
		}
	}

	@Override
	public final void stopWatching() {
		if (observers == null) {
			return;
		}
	
		for (DirectoryObserver o : observers) {
			o.stopWatching();
		}
	
		// Cleared and set to null so a later startWatching rebuilds the list from a fresh walk.
		observers.clear();
		observers = null;
	}

}
