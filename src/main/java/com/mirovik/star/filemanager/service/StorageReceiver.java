package com.mirovik.star.filemanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.mirovik.star.filemanager.observer.SdCardObserver;

/**
 * Media broadcasts registered by FileManagerSerivce: refreshes the storage lines of the
 * notification, and watches the card again once it is mounted or stops watching it.
 */
final class StorageReceiver extends BroadcastReceiver {
	final FileManagerSerivce service;

	StorageReceiver(FileManagerSerivce service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.updateStorageState();
		if (service.fileWatcher != null) {
			service.fileWatcher.stopWatching();
		}
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			service.fileWatcher = new SdCardObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), service);
			new Thread(new WatchStarter(service)).start();
		}
	}
}
