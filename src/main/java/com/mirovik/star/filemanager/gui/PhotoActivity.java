/*
 * Shows the device's images in a sortable list that a PhotoLoadTask fills on a background thread,
 * with a pick mode that returns one tapped file to the caller. onCreate restores the saved sort,
 * shows the loading dialog and starts the load; menu item 4 signals the current task and starts a
 * new one, and onStop and onRefresh signal it too. Taps on files go to messageHandler as message
 * 1, and moveFile keeps the image media store row and any matching favorite on the same path while
 * holding AppConstants.lock.
 */
package com.mirovik.star.filemanager.gui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.ui.BaseActivity;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;

public class PhotoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefreshListener {
	private final String logTag = "PhotoActivity";
	/**
	 * Media store image column names: row id and file path.
	 */
	String[] projection = { "_id", "_data" };

	int pendingCount;

	Handler handler = new PhotoHandler(this);

	/**
	 * Thread running the current backHandler; replaced on each refresh without joining the old
	 * one.
	 */
	private Thread scanThread;

	/**
	 * Maps a file to its format index: 1 png, 2 jpeg, 3 gif, 4 bmp, 5 other,
	 * -1 for no file.
	 */
	static int getPhotoFileType(File file) {
		int type;
		if (file == null) {
			type = -1;
		} else {
			String name = file.getName().toLowerCase();
			// JPEG is tested first under .jpg, .jpeg and .jpe, all giving 2; others fall through
			// to png 1, gif 3, bmp 4 and anything else 5, and "IMG.JPG" is lowercased first so it
			// gives 2.
			type = !name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".jpe")
					? name.endsWith(".png") ? 1 : name.endsWith(".gif") ? 3 : name.endsWith(".bmp") ? 4 : 5 : 2;
		}
		return type;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitleText(R.string.photo);

		// Read from preferences
		sortType = preferences.getInt("PhotoSortType", 0);
		sortOrder = preferences.getInt("PhotoSortId", 0);
		// The comparator and grouping come from the restored values before the load thread starts
		// below.
		fileComparator = new FileInfoComparator(sortType, sortOrder);
		fileAdapter.setGrouping(sortType, sortOrder, showLabels);

		// Pick mode
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())
				|| Intent.ACTION_PICK.equals(getIntent().getAction())) {
			readCropExtras();
			// In pick mode a tap returns the file instead of opening it, with checkboxes and the
			// context menu removed.
			unusedFlag = true;
			pickMode = getIntent().getBooleanExtra(
					"ExtraPickFromMain", false);
			fileAdapter.setShowCheckboxes(false);
			unregisterForContextMenu(listView);
		}

		fileSpinner.setSelection(sortType);
		listView.setOnItemClickListener(this);
		updateSortLabel();

		loadingDialog.setBackKeyListener(this);
		// Any exception from show() is swallowed so the load still starts.
		try {
			loadingDialog.show();
		} catch (Exception e) {
		}

		backHandler = new PhotoLoadTask(this);
		scanThread = new Thread(backHandler);
		scanThread.start();
	}

	/**
	 * Acts only while the loading dialog is up and the activity is not finishing: then it signals
	 * the load task, dismisses the dialog and goes back; otherwise the call does nothing.
	 */
	@Override
	public final void onRefresh() {
		if ((loadingDialog != null) && loadingDialog.isShowing()
				&& (!PhotoActivity.this.isFinishing())) {
			if (backHandler != null) {
				backHandler.onRefresh();
			}
			loadingDialog.dismiss();
			PhotoActivity.this.onBackPressed();
		}
	}

	@Override
	public final boolean moveFile(long id, String newPath, String oldPath) {
		try {
			// Same steps as the audio case but against the images table; the finally block
			// releases the lock on every exit, and favorites change only for exactly one match on
			// oldPath.
			AppConstants.lock.lock();
			ContentValues values = new ContentValues();
			values.put("_data", newPath);
			if (getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values, "_id=" + id, null) <= 0) {
				return false;
			}
			fileDatabase.open();
			Cursor cursor = fileDatabase.findFavoritesByPath(oldPath);
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				long rowId = cursor.getLong(0);
				fileDatabase.updateFavoritePath(rowId, newPath);
				cursor.close();
			}
			fileDatabase.close();
		} catch (Exception e) {
			Log.e("PhotoActivity", "Exception", e);
			return false;
		} finally {
			AppConstants.lock.unlock();
		}
		return true;
	}

	/**
	 * Cut starts a list paste with mode 1 and copy with mode 2, matching the codes of context ids
	 * 6 and 5.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.cutBarButton:
				startListPaste(1, true);
				break;
			case R.id.copyBarButton:
				startListPaste(2, true);
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 5 and 6 map to paste modes 2 and 1 and 10 to 14 to compress kinds 1 to 5; the
		// superclass is called for every item, which covers the ids not listed.
		switch (item.getItemId()) {
			case 17:
				showRenameDialog();
				break;
			case 24:
				postSelectedFile();
				break;
			case 25:
				openParentFolder();
				break;
			case 5:
				startPasteTask(2, true);
				break;
			case 6:
				startPasteTask(1, true);
				break;
			case 10:
				startCompress(1);
				break;
			case 11:
				startCompress(2);
				break;
			case 12:
				startCompress(3);
				break;
			case 13:
				startCompress(4);
				break;
			case 14:
				startCompress(5);
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		optionsMenu.add(
				0,
				4,
				1,
				new StringBuilder(String.valueOf(getString(R.string.refresh)))
						.append(getString(R.string.photo)).toString()).setIcon(
				R.drawable.refresh_icon);
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu is built only when no action bar is showing and a file is selected; it offers
		// no sound settings.
		if ((pasteBar.getVisibility() == View.GONE)
				&& (bottomBar.getVisibility() == View.GONE)
				&& (saveBar.getVisibility() == View.GONE)) {
			if ((selectedFile != null) && (selectedFile.getFile() != null)) {
				menu.setHeaderTitle(R.string.contextmenu);
				menu.add(0, 24, 0, R.string.open);
				menu.add(0, 25, 0, R.string.enter_the_directory);
				menu.add(0, 6, 0, R.string.cut);
				menu.add(0, 5, 0, R.string.copy);
				menu.add(0, 4, 0, R.string.delete);
				menu.add(0, 17, 0, R.string.rename);
				menu.add(0, 23, 0, R.string.send_with_youni);
				menu.add(0, 7, 0, R.string.send);
				menu.add(0, 1, 0, R.string.collection);
				menu.add(0, 3, 0, R.string.property);
				menu.add(0, 2, 0, R.string.cancel);
			}
		}
	}

	@Override
	public void onItemClick(@SuppressWarnings("unchecked") AdapterView adapter,
			View view, int position, long id) {
		hideKeyboard();
		selectedFile = ((FileInfo) fileAdapter.getItem(position));

		// A null file or a folder is ignored; files go to messageHandler as message 1, or back to
		// the caller in pick mode.
		if ((selectedFile != null) && (selectedFile.getFile() != null)
				&& selectedFile.getFile().isFile()) {
			if (!unusedFlag) {
				HandlerUtil.sendMessageWithObj(messageHandler,
						1, selectedFile.getFile());
			} else {
				returnFileResult((selectedFile).getFile());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears both pick flags; with the selection bar showing it deselects all, hides the
		// bar, restores the bottom margin and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unusedFlag = false;
			pickMode = false;
			if (bottomBar.getVisibility() == View.VISIBLE) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				listView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 4: {
				// The running task is signalled before a new one starts, so backHandler and
				// scanThread always refer to the newest load.
				if (backHandler != null) {
					backHandler.onRefresh();
				}
				// Any selection bar is hidden and the loading dialog shows the refreshing text
				// before the new thread starts.
				hideBottomBarIfShown();
				loadText.setText(R.string.refreshing_file_list);
				loadingDialog.show();
				backHandler = new PhotoLoadTask(this);
				scanThread = new Thread(backHandler);
				scanThread.start();
				break;
			}
			case 12:
				fileAdapter.selectAll();
				onToggle(true);
				break;
			case 13:
				fileAdapter.deselectAll();
				onToggle(false);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onReset() {
		hideKeyboard();
	}

	@Override
	public final void onSortChanged() {
		// Save settings
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("PhotoSortId", sortOrder);
		ed.putInt("PhotoSortType", sortType);
		ed.commit();
	}

	@Override
	protected final void refreshFileList() {
		// Empty
		if (fileAdapter.getCount() == 0) {
			foundText.setVisibility(View.VISIBLE);
		} else {
			foundText.setVisibility(View.GONE);
		}
		// 更新count值
		if (application.getAdapter() != null) {
			// The adapter's item count is passed to the application's adapter through setBottom.
			application.getAdapter().setBottom(fileAdapter.getCount());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Signals the current load task each time the activity stops.
		if (backHandler != null) {
			backHandler.onRefresh();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Outside pick mode only the selection items change: deselect all when every file is
		// checked, select all when some are, none when nothing is; refresh item 4 from
		// onCreateOptionsMenu stays as added.
		if (!this.unusedFlag) {
			menu.removeItem(12);
			menu.removeItem(13);
			int size = fileAdapter.getCheckedFiles().size();
			if (size > 0) {
				if (size == fileAdapter.getFiles().size()) {
					menu.add(0, 13, 2,
							getString(R.string.deselect_all)).setIcon(
							R.drawable.menu_deselect_all);
				} else {
					menu.add(0, 12, 2,
							getString(R.string.select_all)).setIcon(
							R.drawable.menu_select_all);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);

	}
}
