package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.ui.BaseActivity;
import com.mirovik.star.filemanager.util.HandlerUtil;

/**
 * Apk packages: the apk files recorded in the apkarchivers table. A tap asks whether to install
 * the package and then opens it, which starts the system installer.
 */
public class InstallPackageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ScanProgressListener, RefreshListener {
	private final String logTag = "InstallPackageActivity";

	private Thread workerThread;
	Handler listHandler = new InstallPackageHandler(this);
	int packageCount;

	private void startLoad() {
		backHandler = new InstallPackageLoadTask(this);
		workerThread = new Thread(backHandler);
		workerThread.start();
	}

	@Override
	public final void onRefresh() {
		if (backHandler != null)
			backHandler.onRefresh();
		// Back in the loading dialog stops the load and leaves the screen.
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismiss();
			onBackPressed();
		}
	}

	@Override
	public final void onStatsChanged(int texts, int apks, int archives, int images, int videos, int audios,
			int others, int total, int files) {
		// A scan that changed the figures reloads the list on a new worker.
		HandlerUtil.sendEmptyMessage(listHandler, 4);
		startLoad();
	}

	@Override
	public final void onTotalsChanged(long texts, long apks, long archives, long images, long videos, long audios) {
	}

	@Override
	public final void onItemAdded(StorageStats item) {
	}

	@Override
	public final void onItemUpdated(LayoutSpacing item) {
	}

	@Override
	public final void onFinished() {
		HandlerUtil.sendEmptyMessage(listHandler, 5);
	}

	@Override
	public final boolean moveFile(long id, String newPath, String oldPath) {
		// The apk row, and a favorite of the old path, follow the renamed file.
		AppConstants.lock.lock();
		try {
			fileDatabase.open();
			int ret = fileDatabase.updateApkArchiverPath(id, newPath);
			Cursor cursor = fileDatabase.findFavoritesByPath(oldPath);
			if (cursor != null) {
				if (ret > 0 && cursor.getCount() == 1 && cursor.moveToFirst()) {
					fileDatabase.updateFavoritePath(cursor.getLong(0), newPath);
				}
				cursor.close();
			}
			fileDatabase.close();
			return ret > 0;
		} catch (Exception e) {
			Log.e(logTag, "Exception", e);
			return false;
		} finally {
			AppConstants.lock.unlock();
		}
	}

	@Override
	public final void onReset() {
		hideKeyboard();
	}

	@Override
	public final void onSortChanged() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("ApkSortId", sortOrder);
		editor.putInt("ApkSortType", sortType);
		editor.putInt("ApkPos", listView.getFirstVisiblePosition());
		editor.commit();
	}

	@Override
	protected final void refreshFileList() {
		if (fileAdapter.getCount() == 0) {
			showFoundText();
		} else {
			hideFoundText();
		}
		if (FileManagerApplication.getAdapter() != null) {
			FileManagerApplication.getAdapter().setTop(fileAdapter.getCount());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cutBarButton:
			startListPaste(1, true);
			break;
		case R.id.copyBarButton:
			startListPaste(2, true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 5:
			startPasteTask(2, true);
			break;
		case 6:
			startPasteTask(1, true);
			break;
		// Compress ids 10 to 14 map to types 1 to 5.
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
		case 17:
			showRenameDialog();
			break;
		case 24:
			postSelectedFile();
			break;
		case 25:
			openParentFolder();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.apk);
		savedPosition = preferences.getInt("ApkPos", 0);
		sortType = preferences.getInt("ApkSortType", 0);
		sortOrder = preferences.getInt("ApkSortId", 0);
		fileComparator = new FileInfoComparator(sortType, sortOrder);
		fileAdapter.setGrouping(sortType, sortOrder, showLabels);
		// Picking from the categories screen: a tap returns the file, with no selection or menu.
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || Intent.ACTION_PICK.equals(getIntent().getAction())) {
			readCropExtras();
			unusedFlag = true;
			pickMode = getIntent().getBooleanExtra("ExtraPickFromMain", false);
			fileAdapter.setShowCheckboxes(false);
			unregisterForContextMenu(listView);
		}
		updateSortLabel();
		fileSpinner.setSelection(sortType);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(this);
		loadingDialog.setBackKeyListener(this);
		try {
			if (!isFinishing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
		}
		startLoad();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (pasteBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE
				&& saveBar.getVisibility() == View.GONE && selectedFile != null && selectedFile.getFile() != null) {
			menu.setHeaderTitle(R.string.contextmenu);
			menu.add(0, 24, 0, R.string.open);
			menu.add(0, 25, 0, R.string.enter_the_directory);
			menu.add(0, 4, 0, R.string.delete);
			menu.add(0, 6, 0, R.string.cut);
			menu.add(0, 5, 0, R.string.copy);
			menu.add(0, 17, 0, R.string.rename);
			menu.add(0, 7, 0, R.string.share);
			menu.add(0, 23, 0, R.string.send_with_youni);
			menu.add(0, 1, 0, R.string.collection);
			menu.add(0, 3, 0, R.string.property);
			menu.add(0, 2, 0, R.string.cancel);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 4, 1, getString(R.string.refresh) + getString(R.string.apk)).setIcon(R.drawable.refresh_icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		hideKeyboard();
		selectedFile = (FileInfo) fileAdapter.getItem(position);
		if (selectedFile != null && selectedFile.getFile().isFile()) {
			if (unusedFlag) {
				returnFileResult(selectedFile.getFile());
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(selectedFile.getFile().getName());
			builder.setMessage(R.string.install_this_package);
			builder.setPositiveButton(R.string.ok, new InstallConfirmListener(this));
			builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
			if (!isFinishing()) {
				builder.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unusedFlag = false;
			// The first Back closes the multi-select bar.
			if (bottomBar.getVisibility() == View.VISIBLE) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				listView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				return true;
			}
			if (MediaScanner.getInstance(this).isRunning()) {
				MediaScanner.getInstance(this).setCallback(null, false);
				MediaScanner.getInstance(this).cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 4:
			// A refresh rescans storage; the list reloads when the scan reports new figures.
			if (!MediaScanner.getInstance(getBaseContext()).isRunning()) {
				Toast.makeText(this, R.string.indexing_files_please_wait, Toast.LENGTH_SHORT).show();
				loadProgressBar.setVisibility(View.VISIBLE);
				MediaScanner.getInstance(this).setCallback(this, false);
				MediaScanner.getInstance(getBaseContext()).stop();
				MediaScanner.getInstance(getBaseContext()).start();
			}
			break;
		case 7:
			loadProgressBar.setVisibility(View.GONE);
			if (MediaScanner.getInstance(this).isRunning()) {
				MediaScanner.getInstance(this).setCallback(null, false);
				MediaScanner.getInstance(this).cancel();
			}
			break;
		case 12:
			fileAdapter.selectAll();
			onToggle(true);
			break;
		case 13:
			fileAdapter.deselectAll();
			onToggle(false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!unusedFlag) {
			// Refresh or stop, whichever fits the scanner; select or deselect all once rows are
			// checked.
			menu.removeItem(4);
			menu.removeItem(7);
			if (MediaScanner.getInstance(this).isRunning()) {
				menu.add(0, 7, 1, getString(R.string.stop)).setIcon(R.drawable.stop_icon);
			} else {
				menu.add(0, 4, 1, getString(R.string.refresh)).setIcon(R.drawable.refresh_icon);
			}
			menu.removeItem(12);
			menu.removeItem(13);
			int count = fileAdapter.getCheckedFiles().size();
			if (count > 0) {
				if (count != fileAdapter.getFiles().size()) {
					menu.add(0, 12, 2, getString(R.string.select_all)).setIcon(R.drawable.menu_select_all);
				} else {
					menu.add(0, 13, 2, getString(R.string.deselect_all)).setIcon(R.drawable.menu_deselect_all);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (backHandler != null) {
			backHandler.onRefresh();
		}
	}
}
