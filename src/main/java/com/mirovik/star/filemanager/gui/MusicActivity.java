/*
 * Shows the device's music files in a sortable list that a MusicLoadTask fills on a background
 * thread, with a format filter and a pick mode that returns one tapped file to the caller.
 * onCreate restores the saved sort, shows the loading dialog and starts the load thread;
 * onStatsChanged starts another load, while onRefresh and onStop signal the running task through
 * backHandler. Taps and scanner callbacks reach MusicHandler as handler messages 6, 4 and 5. Sort
 * choices are written back in onSortChanged, and moveFile keeps the audio media store row and any
 * matching favorite on the same path while holding AppConstants.lock.
 */
package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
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
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.analytics.PadChecker;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.ui.BaseActivity;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ScanProgressListener, RefreshListener {
	private final String logTag = "MusicActivity";
	/**
	 * Media store audio column names: row id, file path, album, artist and the is_music flag.
	 */
	String[] projection = { "_id",
							"_data",
							"album",
							"artist",
							"is_music" };
	/**
	 * Loaded from the "SettingRingtoneNumTime" preference in onCreate and written back by
	 * saveRingtoneNumTime; 0 until then.
	 */
	int ringtoneNumTime = 0;

	int pendingCount;
	int musicCount;

	/**
	 * MusicHandler is given this activity; onItemClick, onStatsChanged and onFinished post their
	 * work to it as messages 6, 4 and 5.
	 */
	Handler handler = new MusicHandler(this);

	/**
	 * Thread running the current backHandler; each new load replaces the reference without joining
	 * the old thread.
	 */
	private Thread scanThread;

	/**
	 * Maps a file to its format index: 1 mp3, 2 wav, 3 midi, 4 other, -1 for
	 * no file.
	 */
	static int getMusicFileType(File file) {
		int type;
		if (file == null) {
			type = -1;
		} else {
			String name = file.getName().toLowerCase();
			// Codes must stay in step with the options of onSortTypeClick, because the chosen
			// index is compared to getOrder() in applyFormatFilter. Index 0 means "all", so no file
			// gets 0. Both ".mid" and ".midi" give 3, and "Song.MP3" is lowercased first and gives
			// 1.
			type = name.endsWith(".mp3") ? 1 : name.endsWith(".wav") ? 2
					: !name.endsWith(".mid") && !name.endsWith(".midi") ? 4 : 3;
		}
		return type;
	}

	/**
	 * Stores the in-memory ringtoneNumTime under the same key onCreate reads; commit writes
	 * synchronously before returning.
	 */
	static void saveRingtoneNumTime(MusicActivity activity) {
		SharedPreferences.Editor ed = activity.preferences.edit();
		ed.putInt("SettingRingtoneNumTime", activity.ringtoneNumTime);
		ed.commit();
	}

	/**
	 * Shows only the files of the chosen format, or all files when no format
	 * is chosen.
	 */
	@SuppressWarnings("unchecked")
	static void applyFormatFilter(MusicActivity activity) {
		Statistics.getInstance(activity).reportEvent("Enter OnClick", "Filter");
		// checkedCount is the index chosen in the onSortTypeClick dialog; 0 means all formats and
		// takes the unfiltered branch below.
		if (activity.checkedCount != 0) {
			// A new list is built so fileList still holds every file for the next filter change;
			// with checkedCount 2 only entries whose getOrder() is 2 (wav) are kept.
			List<FileInfo> list = new ArrayList<FileInfo>();
			for (FileInfo info : (List<FileInfo>) activity.fileList) {
				if (info.getOrder() == activity.checkedCount) {
					list.add(info);
				}
			}
			Collections.sort(list, activity.fileComparator);
			activity.fileAdapter.setFiles(list);
			// Setting the adapter again makes the list view redraw from the new file set.
			activity.listView.setAdapter(activity.fileAdapter);
			// An empty result shows the not-found text instead of a blank list.
			if (activity.fileAdapter.getCount() == 0) {
				activity.showFoundText();
				return;
			}
			activity.hideFoundText();
			return;
		}
		// Here fileList itself is sorted in place, so later filtered copies start from this order.
		Collections.sort(activity.fileList, activity.fileComparator);
		activity.fileAdapter.setFiles(activity.fileList);
		activity.listView.setAdapter(activity.fileAdapter);
		if (activity.fileAdapter.getCount() == 0) {
			activity.showFoundText();
		} else {
			activity.hideFoundText();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitleText(R.string.music);

		// Read from preferences
		savedPosition = preferences.getInt("MusicPos", 0);
		sortType = preferences.getInt("MusicSortType", 0);
		sortOrder = preferences.getInt("MusicSortId", 0);
		// The comparator and adapter grouping are built from the restored values before the load
		// thread starts at the end of onCreate, so the first list uses the saved sort.
		fileComparator = new FileInfoComparator(sortType, sortOrder);
		fileAdapter.setGrouping(sortType, sortOrder, showLabels);

		// Pick mode
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())
				|| Intent.ACTION_PICK.equals(getIntent().getAction())) {
			readCropExtras();
			// With unusedFlag set, onItemClick returns the tapped file instead of opening it;
			// checkboxes and the context menu are removed, so only single taps act in this mode.
			unusedFlag = true;
			pickMode = getIntent().getBooleanExtra("ExtraPickFromMain",
					false);
			fileAdapter.setShowCheckboxes(false);
			unregisterForContextMenu(listView);
		}

		ringtoneNumTime = preferences.getInt("SettingRingtoneNumTime", 0);
		fileSpinner.setSelection(sortType);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(this);
		updateSortLabel();

		loadingDialog.setBackKeyListener(this);
		// show() is skipped while finishing and any exception from it is swallowed, so the load
		// below still starts.
		if (!isFinishing()) {
			try {
				loadingDialog.show();
			} catch (Exception e) {
			}
		}

		// backHandler keeps the task so onRefresh and onStop can signal it later.
		backHandler = new MusicLoadTask(this);
		scanThread = new Thread(backHandler);
		scanThread.start();
	}

	/**
	 * Signals the running load task first, then, only if the loading dialog is still up and the
	 * activity is not finishing, closes the dialog and goes back, so cancelling during a load
	 * leaves the screen.
	 */
	@Override
	public final void onRefresh() {
		if (backHandler != null) {
			backHandler.onRefresh();
		}
		if ((loadingDialog != null) && loadingDialog.isShowing()
				&& (!MusicActivity.this.isFinishing())) {
			loadingDialog.dismiss();
			MusicActivity.this.onBackPressed();
		}
	}

	@Override
	public final boolean moveFile(long id, String newPath, String oldPath) {
		try {
			// lock() sits inside the try, so the finally block releases it on every exit,
			// including the early false return when no media store row has this id.
			AppConstants.lock.lock();
			ContentValues values = new ContentValues();
			values.put("_data", newPath);
			if (getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					values, "_id=" + id, null) <= 0) {
				return false;
			}
			fileDatabase.open();
			// The favorite is moved only when exactly one entry matches oldPath; zero or several
			// matches leave favorites unchanged, and column 0 is taken as its row id.
			Cursor cursor = fileDatabase.findFavoritesByPath(oldPath);
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				long rowId = cursor.getLong(0);
				fileDatabase.updateFavoritePath(rowId, newPath);
				cursor.close();
			}
			fileDatabase.close();
		} catch (Exception e) {
			Log.e("MusicActivity", "Exception", e);
			return false;
		} finally {
			AppConstants.lock.unlock();
		}
		return true;
	}

	/**
	 * After the base handling, cut starts a list paste with mode 1 and copy with mode 2, the same
	 * codes the context menu passes to startPasteTask.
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

	/**
	 * Ids 5 and 6 (copy, cut) map to paste modes 2 and 1, 10 to 14 to compress kinds 1 to 5, and
	 * 31, 34 and 35 set the selected file as ringtone, notification or alarm sound; the superclass
	 * is called for every item, which covers the ids not listed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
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
			case 31:
				setRingtone();
				break;
			case 34:
				setNotificationSound();
				break;
			case 35:
				setAlarmSound();
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		// Item 4 is titled with the refresh and music strings joined; outside pick mode
		// onPrepareOptionsMenu swaps it for a plain refresh or stop item.
		optionsMenu.add(
				0,
				4,
				1,
				new StringBuilder(String.valueOf(getString(R.string.refresh)))
						.append(getString(R.string.music)).toString()).setIcon(
				R.drawable.refresh_icon);
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The file menu is built only when the paste, bottom and save bars are all hidden and a
		// file is selected.
		if ((pasteBar.getVisibility() == View.GONE)
				&& (bottomBar.getVisibility() == View.GONE)
				&& (saveBar.getVisibility() == View.GONE)) {
			if ((selectedFile != null) && (selectedFile.getFile() != null)) {
				menu.setHeaderTitle(R.string.contextmenu);
				menu.add(0, 24, 0, R.string.open);
				menu.add(0, 25, 0, R.string.enter_the_directory);
				if (isAudioFile()) {
					SubMenu setRingtoneSubMenu = menu.addSubMenu(1,
							36, 0, R.string.ringtone_settings);
					// On a pad the ringtone entry is left out, so the submenu offers only
					// notification and alarm.
					if (!PadChecker.isPad(this)) {
						setRingtoneSubMenu.add(1, 31, 0,
								R.string.set_ringtone);
					}
					setRingtoneSubMenu.add(1, 34, 0,
							R.string.set_notification);
					setRingtoneSubMenu.add(1, 35, 0,
							R.string.set_alarm);
				}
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
	}

	/**
	 * Options are listed in the order of getMusicFileType's codes, all formats at index 0 then
	 * mp3, wav, midi and other at 1 to 4, with checkedCount preselected; MusicSortListener handles
	 * the choice.
	 */
	@Override
	protected void onSortTypeClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MusicActivity.this);
		CharSequence[] sortCustomOptions = { getString(R.string.all_format),
				getString(R.string.mp3), getString(R.string.wav),
				getString(R.string.mid), getString(R.string.other) };
		builder.setSingleChoiceItems(sortCustomOptions, checkedCount,
				new MusicSortListener(this));
		builder.setTitle(R.string.choose_sort_type);
		if (!isFinishing()) {
			builder.show();
		}

	}

	@Override
	public void onItemClick(@SuppressWarnings("unchecked") AdapterView adapter,
			View view, int position, long id) {
		hideKeyboard();
		selectedFile = ((FileInfo) fileAdapter.getItem(position));

		// Only regular files react to a tap: message 6 opens them in normal mode, while pick mode
		// returns them to the caller.
		if ((selectedFile != null) && selectedFile.getFile().isFile()) {
			if (!unusedFlag) {
				HandlerUtil.sendMessageWithObj(handler, 6,
						selectedFile.getFile());
			} else {
				returnFileResult(selectedFile.getFile());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always clears unusedFlag. With the selection bar showing it deselects all, hides
		// the bar and arrows, restores the list's bottom margin and consumes the key; otherwise a
		// running scan has its callback cleared before it is cancelled, so the scanner holds no
		// reference to this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unusedFlag = false;
			if (bottomBar.getVisibility() == View.VISIBLE) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				listView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				return true;
			} else {
				if (MediaScanner.getInstance(this).isRunning()) {
					MediaScanner.getInstance(this).setCallback(null, false);
					MediaScanner.getInstance(this).cancel();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onReset() {
		hideKeyboard();
	}

	@Override
	public final void onStatsChanged(int fileCount, int size, int dirCount,
			int musicCount, int photoCount, int videoCount, int docCount,
			int apkCount, int otherCount) {
		// The counts are ignored; message 4 goes to the handler and a fresh MusicLoadTask thread
		// loads the list again, replacing the old task reference without signalling it.
		HandlerUtil.sendEmptyMessage(handler, 4);
		backHandler = new MusicLoadTask(this);
		scanThread = new Thread(backHandler);
		scanThread.start();
	}

	@Override
	public final void onTotalsChanged(long totalSize, long freeSize,
			long musicSize, long photoSize, long videoSize, long otherSize) {
	}

	@Override
	public final void onItemUpdated(LayoutSpacing layoutSpacing) {
	}

	@Override
	public final void onItemAdded(StorageStats storageStats) {
	}

	@Override
	public final void onFinished() {
		// Hands the scan's end to MusicHandler as message 5.
		HandlerUtil.sendEmptyMessage(handler, 5);
	}

	@Override
	public final void onSortChanged() {
		// Save settings
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("MusicSortId", sortOrder);
		ed.putInt("MusicSortType", sortType);
		// The first visible row is saved as "MusicPos" and read back into savedPosition by
		// onCreate.
		ed.putInt("MusicPos", listView.getFirstVisiblePosition());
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
			// The adapter's item count is passed to the application's adapter through
			// setPaddingLeft.
			application.getAdapter().setPaddingLeft(fileAdapter.getCount());
		}
	}

	/**
	 * Signals the current load task through its onRefresh each time the activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (backHandler != null) {
			backHandler.onRefresh();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 4: {
				// Item 4 starts a scan only when none is running, registering this activity as
				// callback and calling stop() before start(). Item 7 hides the progress bar and
				// cancels a running scan after clearing its callback.
				if (!MediaScanner.getInstance(getBaseContext()).isRunning()) {
					Toast.makeText(this, R.string.indexing_files_please_wait,
							Toast.LENGTH_SHORT).show();
					loadProgressBar.setVisibility(View.VISIBLE);
					MediaScanner.getInstance(this).setCallback(this, false);
					MediaScanner.getInstance(getBaseContext()).stop();
					MediaScanner.getInstance(getBaseContext()).start();
				}
				break;
			}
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
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu optionsMenu) {
		// Outside pick mode items 4 and 7 are removed and one is re-added: stop while the scanner
		// runs, refresh otherwise. Select all or deselect all appears once anything is checked; 3
		// of 3 checked gives item 13, 2 of 3 gives item 12, 0 gives neither.
		if (!this.unusedFlag) {
			optionsMenu.removeItem(4);
			optionsMenu.removeItem(7);
			if (MediaScanner.getInstance(this).isRunning()) {
				optionsMenu.add(0, 7, 1,
						getString(R.string.stop)).setIcon(R.drawable.stop_icon);
			} else {
				optionsMenu.add(0, 4, 1,
						getString(R.string.refresh)).setIcon(R.drawable.refresh_icon);
			}
			optionsMenu.removeItem(12);
			optionsMenu.removeItem(13);
			int size = fileAdapter.getCheckedFiles().size();
			if (size > 0) {
				if (size == fileAdapter.getFiles().size()) {
					optionsMenu.add(0, 13, 2,
							getString(R.string.deselect_all)).setIcon(
							R.drawable.menu_deselect_all);
				} else {
					optionsMenu.add(0, 12, 2,
							getString(R.string.select_all)).setIcon(
							R.drawable.menu_select_all);
				}
			}
		}
		return super.onPrepareOptionsMenu(optionsMenu);
	}
}
