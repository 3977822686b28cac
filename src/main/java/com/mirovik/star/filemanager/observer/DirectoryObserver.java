/*
 * Watches one directory and forwards each event to the owning SdCardObserver, with the event's
 * name joined onto this directory's path, so the owner always receives full paths.
 */
package com.mirovik.star.filemanager.observer;

import android.os.FileObserver;

final class DirectoryObserver extends FileObserver {
	String path;
	final SdCardObserver owner;

	public DirectoryObserver(SdCardObserver owner, String path) {
		this(owner, path, FileObserver.ALL_EVENTS);
		this.path = path;
	}

	public DirectoryObserver(SdCardObserver owner, String path, int mask) {
		super(path, mask);
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void onEvent(int event, String path) {
		String newPath = this.path + "/" + path;
		owner.onEvent(event, newPath);
	}
}
