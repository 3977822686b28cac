package com.mirovik.star.filemanager.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Runs a job on a worker thread behind a progress dialog, and closes streams without complaint.
 */
public final class BackgroundRunner {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Shows a progress dialog with the message, runs the job on a new thread, then dismisses the
	 * dialog through the handler.
	 */
	public static void runInBackground(Activity activity, String message, Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
		new Thread(new DismissingTask(activity, job, dialog, handler)).start();
	}
}
