package com.mirovik.star.filemanager.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by FilesBrowserActivity for the card's mount and removal broadcasts: the shown folder
 * is listed again, or the card dialog appears when the card has gone.
 */
final class MediaMountReceiver extends BroadcastReceiver {

	final FilesBrowserActivity activity;

	MediaMountReceiver(FilesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.reloadCurrentFolder();
	}
}
