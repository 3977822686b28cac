/*
 * Runs the wrapped task on the calling thread, then posts a DialogDismisser to the handler even if
 * the task throws. The dismisser reads this object's activity and dialog fields and closes the
 * progress dialog on the handler's thread.
 */
package com.mirovik.star.filemanager.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.mirovik.star.filemanager.adapter.EmptyPlaceholder;

final class DismissingTask extends EmptyPlaceholder implements Runnable {

	private final Runnable task;

	private final Runnable dismissTask = new DialogDismisser(this);

	final Activity activity;

	private final Handler handler;

	final ProgressDialog dialog;

	public DismissingTask(Activity activity, Runnable task,
			ProgressDialog progressDialog, Handler handler) {

		this.activity = activity;
		this.dialog = progressDialog;
		this.task = task;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			task.run();
		} finally {
			handler.post(dismissTask);
		}
	}
}
