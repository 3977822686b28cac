/*
 * Sends message 2 to the activity's handler and reposts itself after 10 seconds, repeating until
 * removed from that handler.
 */
package com.mirovik.star.filemanager.gui;

import com.mirovik.star.filemanager.util.HandlerUtil;

final class PeriodicStatusTask implements Runnable
{
	final CategoriesBrowserActivity activity;

	PeriodicStatusTask(CategoriesBrowserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() {
		HandlerUtil.sendEmptyMessage(this.activity.handler, 2);
		this.activity.handler.postDelayed(this, 10000L);
	}
}
