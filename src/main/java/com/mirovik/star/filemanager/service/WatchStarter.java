/*
 * Calls SdCardObserver.startWatching on the thread that runs it; service.fileWatcher must already
 * be set when that thread starts.
 */
package com.mirovik.star.filemanager.service;

final class WatchStarter implements Runnable {
	final FileManagerSerivce service;

	WatchStarter(FileManagerSerivce service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.fileWatcher.startWatching();
	}
}
