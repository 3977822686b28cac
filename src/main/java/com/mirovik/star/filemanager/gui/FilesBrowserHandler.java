/*
 * Applies background results to the file browser, keyed by msg.what. Cases 2, 3, 6 and 10 close
 * their dialog and reload the current folder through showFolder. Cases 4 and 7 report extract or
 * compress failures without reloading. Cases 1, 5 and 8 copy a progress string from msg.obj into a
 * text view. Case 9 hands DirectoryLoader's sorted fileList to the adapter. Cases 2, 3, 4, 6 and 7
 * also hide the paste or save bar, restore checkboxes and reset the list's bottom margin.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

import java.io.File;

/**
 * Handles the results of paste, extract, compress, list and rename
 * operations on the UI thread.
 */
final class FilesBrowserHandler extends Handler {

	final FilesBrowserActivity activity;

	FilesBrowserHandler(FilesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// msg.obj must be a String here, or the cast throws ClassCastException.
				final String oldPath = (String) msg.obj;
				activity.pasteText.setText(oldPath);
				break;
			case 2:
				// The dismiss is skipped while the activity is finishing, but the bar and list
				// resets below still run.
				if (!activity.isFinishing()) {
					activity.pasteDialog.dismiss();
				}
				activity.fileAdapter.setShowCheckboxes(true);
				// The bottom margin is reset in the same step that hides the bar, and each ending
				// case repeats this pairing.
				activity.listLayoutParams.bottomMargin = 0;
				activity.listView.setLayoutParams(activity.listLayoutParams);
				activity.pasteBar.setVisibility(View.GONE);
				// At rootPath the reload passes false as its last argument and elsewhere true;
				// every reload in this handler repeats this rule.
				if (FilesBrowserActivity.rootPath
						.equals(activity.currentPath)) {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							false);
				} else {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							true);
				}
				// An arg1 above zero means success. Otherwise, the permission message appears only
				// when selectedFile has a file that cannot be written. For example, arg1 0 on a
				// read-only target gives the no-permission toast; on a writable one, the plain
				// failure toast.
				if (msg.arg1 > 0) {
					Toast.makeText(activity.getBaseContext(),
							R.string.paste_successfully,
							Toast.LENGTH_SHORT).show();
				} else {
					if ((activity.selectedFile != null) &&
							(activity.selectedFile.getFile() != null) &&
							!activity.selectedFile.getFile().canWrite()) {
						Toast.makeText(activity.getBaseContext(),
								R.string.paste_failed_no_permission_to_write,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity.getBaseContext(),
								R.string.paste_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Unlike case 4, this path reloads the folder and shows no toast.
			case 3:
				if (!activity.isFinishing()) {
					activity.extractDialog.dismiss();
				}
				activity.saveBar.setVisibility(View.GONE);
				activity.fileAdapter.setShowCheckboxes(true);
				activity.listLayoutParams.bottomMargin = 0;
				activity.listView.setLayoutParams(activity.listLayoutParams);

				if (FilesBrowserActivity.rootPath
						.equals(activity.currentPath)) {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							false);
				} else {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							true);
				}
				break;
			case 4:
				if (!activity.isFinishing()) {
					activity.extractDialog.dismiss();
				}
				activity.saveBar.setVisibility(View.GONE);
				activity.fileAdapter.setShowCheckboxes(true);
				activity.listLayoutParams.bottomMargin = 0;
				activity.listView.setLayoutParams(activity.listLayoutParams);

				// arg1 equal to 1 selects the no-permission text; any other value gives the
				// generic extract error.
				if (msg.arg1 == 1) {
					Toast.makeText(activity.getBaseContext(),
							R.string.extract_error_no_permission_to_save,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity.getBaseContext(),
							R.string.extract_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// msg.obj must be a String, as in cases 1 and 8.
				final String progress = (String) msg.obj;
				activity.extractText.setText(progress);
				break;
			case 6:
				if (!activity.isFinishing()) {
					activity.compressDialog.dismiss();
				}
				activity.saveBar.setVisibility(View.GONE);
				activity.fileAdapter.setShowCheckboxes(true);
				activity.listLayoutParams.bottomMargin = 0;
				activity.listView.setLayoutParams(activity.listLayoutParams);

				if (FilesBrowserActivity.rootPath
						.equals(activity.currentPath)) {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							false);
				} else {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							true);
				}
				break;
			case 7:
				// Only this failure case also deselects every adapter item. Like case 4, it does
				// not reload the folder.
				if (!activity.isFinishing()) {
					activity.compressDialog.dismiss();
				}
				activity.fileAdapter.deselectAll();
				activity.saveBar.setVisibility(View.GONE);
				activity.fileAdapter.setShowCheckboxes(true);
				activity.listLayoutParams.bottomMargin = 0;
				activity.listView.setLayoutParams(activity.listLayoutParams);

				if (msg.arg1 == 1) {
					Toast.makeText(activity.getBaseContext(),
							R.string.compress_error_no_permission_to_save,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity.getBaseContext(),
							R.string.compress_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				final String zipProgress = (String) msg.obj;
				activity.compressText.setText(zipProgress);
				break;
			case 9:
				// Unlike case 10, the dialog is dismissed without checking isShowing.
				if ((activity.loadingDialog != null) && !activity.isFinishing()) {
					activity.loadingDialog.dismiss();
				}

				// With a null adapter nothing is shown. Otherwise, the list is rebound to the
				// freshly filled fileList and scrolled back to savedPosition.
				if (activity.fileAdapter != null) {
					activity.fileAdapter.updateFiles(activity.fileList);
					activity.listView.setAdapter(activity.fileAdapter);
					activity.scrollToPosition(activity.savedPosition);
				}
				break;
			case 10:
				// loadText is reset to the loading message before the reload. This case always
				// shows the success toast.
				activity.loadText.setText(R.string.loading_file_list);
				if ((activity.loadingDialog != null)
						&& activity.loadingDialog.isShowing()
						&& !activity.isFinishing()) {
					activity.loadingDialog.dismiss();
				}

				if (FilesBrowserActivity.rootPath
						.equals(activity.currentPath)) {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							false);
				} else {
					FilesBrowserActivity.showFolder(activity, new File(activity.currentPath), true,
							true);
				}

				Toast.makeText(activity.getBaseContext(),
						R.string.rename_successfully,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
}
