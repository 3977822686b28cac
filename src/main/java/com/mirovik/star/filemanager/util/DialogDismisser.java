/*
 * Closes the owner's progress dialog, but only while the activity and dialog exist, the dialog has
 * a window and is showing, and the activity is not finishing; any exception is swallowed.
 */
package com.mirovik.star.filemanager.util;

final class DialogDismisser implements Runnable {

	final DismissingTask owner;

	DialogDismisser(DismissingTask dismissingTask) {
		owner = dismissingTask;
	}

	@Override
	public final void run() {
		try {
			if ((owner.activity != null) && (owner.dialog != null)
					&& (owner.dialog.getWindow() != null)
					&& (owner.dialog.isShowing()) && !owner.activity.isFinishing()) {
				owner.dialog.dismiss();
			}
		} catch (Exception e) {

		}
	}
}
