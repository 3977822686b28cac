/*
 * Shows the device's photo folders in a grid and lets the user open, inspect or delete one.
 * reloadCategories clears the lists, shows loadingDialog and runs a PhotoCategoryLoadTask on a new
 * thread; scanCategories fills categoryList from the media store's image buckets and always ends
 * by sending message 3 to handler2. Tapping a cell stores it in selectedItem and opens
 * PhotoGridShowActivity with request code 104. A long press stores selectedItem so the context
 * menu acts on it. When that screen returns data, it is handed on to the caller and this screen
 * finishes. Deleting collects the folder's files into a PhotoDeleteTask run on deleteThread behind
 * deleteDialog, which the close button or the back key stops through the task's onRefresh.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.CategoryAdapter;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.adapter.MediaFolder;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.ImageFileFilter;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.ui.BarButton;
import com.mirovik.star.filemanager.ui.PhotoBaseActivity;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.ImageUtil;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for its own clicks, bottom-bar touches, grid taps and long presses, and the
 * loading dialog's back key, so every UI event is routed through the methods below.
 */
public class PhotoCategoryActivity extends PhotoBaseActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RefreshListener {

	private View propertyView;

	private TextView timeText;

	TextView sizeText;

	private TextView locationText;

	private TextView readableText;

	private TextView writableText;

	private TextView hiddenText;

	private Button closePropertyButton;

	private FileInfoComparator sortAdapter;

	GridView gridView;

	SharedPreferences prefs;

	/**
	 * Toggled by the select button; while true, the back key leaves selection instead of leaving
	 * the screen.
	 */
	private boolean selectMode;

	CategoryAdapter gridAdapter;

	/**
	 * Read from the "PhotoSortType" preference in onCreate and handed to FileInfoComparator
	 * together with sortId.
	 */
	private int sortType;

	private int sortId;

	/**
	 * Display width read in onCreate and passed to CategoryAdapter to size the grid cells.
	 */
	private int screenWidth2;

	private int screenHeight2;

	private final String tag = "PhotoCategoryActivity"; // LOG TAG

	/**
	 * Folder whose directory is exactly the storage root; kept apart during the scan and appended
	 * after the camera folders, but only when showAllPhoto is set.
	 */
	MediaFolder sdcardCategory;

	/**
	 * Lower-cased "<storage root>/dcim"; it is set only when getExternalStorageDirectory returns a
	 * directory.
	 */
	String dcimPath;

	String sdcard2DcimPath;

	String sdcardPhotoPath;

	String sdcard2PhotoPath;

	String internalDcimPath;

	String internalPhotoPath;

	/**
	 * Persisted under "showAllPhoto", default true; when false the scan lists only the camera and
	 * photo folders that match the fixed prefixes.
	 */
	boolean showAllPhoto;

	/**
	 * Set by onRefresh; scanCategories checks it before each bucket row and returns early when it
	 * is set.
	 */
	boolean cancelled;

	/**
	 * Folder last tapped or long-pressed; open, enter, delete and property all act on it.
	 */
	MediaFolder selectedItem;

	/**
	 * Its back key is routed to this activity's onRefresh, so backing out of loading cancels the
	 * scan and closes the screen.
	 */
	BackAwareDialog loadingDialog;

	ArrayList dirList;

	private TextView loadText;

	private View loadingView;

	/**
	 * Non-camera folders kept in ascending order by inserting each at its binary-search position;
	 * insertions hold the activity's monitor.
	 */
	List sortedDirList;

	Thread deleteThread;

	private ProgressBar loadProgressBar;

	private boolean pickMode;

	BackAwareDialog deleteDialog;

	private View deleteView;

	private TextView deleteText;

	private FileDatabase photoCache;

	private Button closeDeleteButton;

	/**
	 * Folder list built by the scan: camera folders first, then the storage-root folder, then
	 * sortedDirList.
	 */
	List categoryList;

	/**
	 * Also serves as deleteDialog's back-key listener; calling its onRefresh is how the close
	 * button and the back key stop a running delete.
	 */
	PhotoDeleteTask listTask;

	private Dialog propertyDialog;

	/**
	 * Size of categoryList once a scan has finished.
	 */
	int categoryCount;

	private TextView titleText;

	private Button backButton;

	FileManagerApplication app;

	private PhotoCategoryLoadTask scanTask;

	/**
	 * Match-parent in both directions; only its bottom margin changes, when the bottom bar is
	 * shown or hidden.
	 */
	private LinearLayout.LayoutParams gridLayoutParams;

	private ImageButton selectButton;

	private BarButton selectAllBarButton;

	private BarButton deleteBarButton;

	private BarButton cancelBarButton;

	private BarButton copyBarButton;

	private BarButton cutBarButton;

	private BarButton sendBarButton;

	private BarButton compressBarButton;

	private BarButton favoritesBarButton;

	private HorizontalScrollView bottomBar;

	private ImageView scrollLeftImage;

	private ImageView scrollRightImage;

	/**
	 * Extras of the picking intent, forwarded to the folder screen so it can answer the original
	 * request.
	 */
	private Bundle intentExtras;

	/**
	 * Number of settings hints shown so far, loaded from and saved to "showPhotoToastNumTime".
	 */
	int toastShownCount;

	private Thread scanThread;

	/**
	 * Receives message 3 at the end of every scan.
	 */
	Handler handler2;

	private Runnable dismissRunnable;

	private Runnable refreharunnable;

	/**
	 * Sets defaults before onCreate runs; onCreate then replaces sortType and the toast count with
	 * stored preferences, whose defaults differ (sortType falls back to 0 there).
	 */
	public PhotoCategoryActivity() {
		selectMode = false;
		sortType = 1;
		sortId = 0;
		toastShownCount = 0;
		sortedDirList = new ArrayList();
		handler2 = new PhotoCategoryHandler(this);
		dismissRunnable = new PhotoCategoryDismissTask(this);
		refreharunnable = new PhotoCategoryRefreshTask(this);
	}

	/**
	 * Turns a byte count into a short readable size in the activity's locale, for example
	 * kilobytes or megabytes.
	 */
	static String formatSize(PhotoCategoryActivity activity, long size) {
		return Formatter.formatFileSize(activity, size);
	}

	/**
	 * With the bar shown, the grid gets a 60-pixel bottom margin so the bar does not cover its
	 * last row. The touch listener pages the bar on each finger lift. Only the right arrow shows,
	 * since a freshly shown bar starts scrolled to the left.
	 */
	private void updateBottomBar(boolean showBottombar2) {
		if (showBottombar2 == true) {
			gridLayoutParams.bottomMargin = 60;
			gridView.setLayoutParams(gridLayoutParams);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setOnTouchListener(this);
			scrollRightImage.setVisibility(View.VISIBLE);
			scrollLeftImage.setVisibility(View.GONE);
		} else {

			gridLayoutParams.bottomMargin = 0;
			gridView.setLayoutParams(gridLayoutParams);
			bottomBar.setVisibility(View.GONE);
			bottomBar.setOnTouchListener(null);
			scrollRightImage.setVisibility(View.GONE);
			scrollLeftImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Passes the folder's id, image count, title and absolute path to PhotoGridShowActivity.
	 * Request code 104 lets onActivityResult tell this screen's result apart. Any exception is
	 * logged and nothing is opened.
	 */
	private void openCategory() {

		try {
			if (selectedItem != null) {
				int categoryId = selectedItem.getId();
				int categoryCount = selectedItem.getCount();
				String exfolder = selectedItem.getTitle();

				Intent intent = new Intent();
				intent.setClass(this, PhotoGridShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("photoCategoryId", categoryId);
				bundle.putInt("photoTotalCount", categoryCount);
				bundle.putString("ExtraFolderName", exfolder);
				bundle.putString("photoCategoryPath", selectedItem.getFile().getAbsolutePath());
				intent.putExtras(bundle);
				// In pick mode the next screen gets the PICK action, a flag that the pick came
				// from here, and the caller's extras, so it can return a choice.
				if (pickMode) {
					intent.setAction(Intent.ACTION_PICK);
					intent.putExtra("ExtraPickFromMain", true);
					if (intentExtras != null) {
						intent.putExtras(intentExtras);
					}
				}

				startActivityForResult(intent, 104);
			}
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
		}
	}

	/**
	 * commit writes synchronously, so the stored choice is already saved when the rescan that
	 * follows starts.
	 */
	private void saveShowAllPref() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showAllPhoto", showAllPhoto);
		editor.commit();
	}

	/**
	 * Both lists are emptied first because the scan only appends to them; without this, a rescan
	 * would list each folder twice.
	 */
	void reloadCategories() {
		if (categoryList != null) {
			categoryList.clear();
		}

		sortedDirList.clear();

		try {
			// Showing a dialog for a finishing activity can throw, hence the isFinishing check and
			// the swallowed exception.
			if (!this.isFinishing())
				loadingDialog.show();
		} catch (Exception e) {

		}

		// A new task and thread are created on every call; each scan runs off the UI thread.
		scanTask = new PhotoCategoryLoadTask(this);
		scanThread = new Thread(scanTask);
		scanThread.start();
	}

	// Shows the settings hint, at most three times in total
	static void showSettingsToast(PhotoCategoryActivity activity) {
		// Because the count is stored, the limit spans launches: with 2 stored, the hint shows
		// once more, 3 is saved, and later calls do nothing.
		if (activity.toastShownCount < 3) {
			activity.toastShownCount++;
			Toast.makeText(activity.getBaseContext(), R.string.photo_settings_menu_toast, Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putInt("showPhotoToastNumTime", activity.toastShownCount);
			editor.commit();
		}
	}

	// Builds the folder list from the image buckets of the media store
	static void scanCategories(PhotoCategoryActivity activity) {
		// Any exception during the scan is logged, and the finally block still reports completion.
		try {
			Cursor bucketCursor = ImageUtil.queryImageBuckets(activity);
			if (bucketCursor != null) {
				int bucketCount = bucketCursor.getCount();
				// Position runs from 0 to bucketCount but row position-1 is read and position 0 is
				// skipped, so 5 buckets give positions 1 to 5 reading rows 0 to 4.
				for (int position = 0; position <= bucketCount; position++) {
					if (activity.cancelled) {
						return;
					}
					MediaFolder folder = new MediaFolder();
					if (position != 0 && bucketCursor.moveToPosition(position - 1)) {
						int photoCount = bucketCursor.getInt(bucketCursor.getColumnIndex("count"));
						if (photoCount > 0) {
							folder.setCount(photoCount);
							int bucketId = bucketCursor.getInt(bucketCursor.getColumnIndex("bucket_id"));
							String path = bucketCursor.getString(bucketCursor.getColumnIndex("_data"));
							// A bucket's folder is found as the parent directory of the image path
							// in the row; buckets whose folder is gone or holds no matching images
							// are dropped.
							File parentFile = new File(path).getParentFile();
							if (parentFile != null && parentFile.exists()) {
								File[] images = parentFile.listFiles(new ImageFileFilter());
								if (images != null && images.length > 0) {
									folder.setCount(images.length);
									folder.setFile(parentFile);
									folder.setId(bucketId);
									String bucketName = bucketCursor.getString(bucketCursor
											.getColumnIndex("bucket_display_name"));
									folder.setSortKey(bucketName);
									// Lower-cased paths under any of the six camera or photo
									// prefixes are titled as phone photos and added straight to
									// categoryList in cursor order, whether or not showAllPhoto is
									// set.
									if (parentFile.getAbsolutePath().toLowerCase().startsWith(activity.dcimPath)
											|| parentFile.getAbsolutePath().toLowerCase()
													.startsWith(activity.sdcard2DcimPath)
											|| parentFile.getAbsolutePath().toLowerCase()
													.startsWith(activity.internalDcimPath)
											|| parentFile.getAbsolutePath().toLowerCase()
													.startsWith(activity.sdcardPhotoPath)
											|| parentFile.getAbsolutePath().toLowerCase()
													.startsWith(activity.internalPhotoPath)
											|| parentFile.getAbsolutePath().toLowerCase()
													.startsWith(activity.sdcard2PhotoPath)) {
										folder.setTitle(activity.getString(R.string.phone_photos) + " " + bucketName);
										activity.categoryList.add(folder);
									} else if (parentFile.getAbsolutePath().equals(
											activity.sdcardDir.getAbsolutePath())) {
										folder.setTitle(activity.getString(R.string.sdcard));
										activity.sdcardCategory = folder;
									} else {
										folder.setTitle(bucketName);
										if (parentFile.exists() && activity.showAllPhoto) {
											// binarySearch returns -(insertion point)-1 for a
											// missing key, so -3 becomes 3-1 = 2. A found key
											// keeps its index, placing the new folder next to its
											// equal.
											int insertIndex = Collections.binarySearch(activity.sortedDirList, folder);
											if (insertIndex < 0) {
												insertIndex = insertIndex * -1 - 1;
											}
											synchronized (activity) {
												activity.sortedDirList.add(insertIndex, folder);
											}
										}
									}
								}
							}
						}
					}
				}

				// Final order: camera folders, then the storage-root folder, then the sorted other
				// folders.
				if (activity.sdcardCategory != null && activity.showAllPhoto) {
					activity.categoryList.add(activity.sdcardCategory);
				}
				activity.categoryList.addAll(activity.sortedDirList);
				activity.categoryCount = activity.categoryList.size();

				try {
					bucketCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e(activity.tag, "Exception ", e);
		} finally {
			// finally runs after a normal end, an exception, a null cursor or a cancelled early
			// return, so handler2 always gets message 3.
			HandlerUtil.sendEmptyMessage(activity.handler2, 3);
		}
	}

	// Collects the images of the selected folder and starts deleting them
	static void startDeleteTask(PhotoCategoryActivity activity) {
		// Filled from the media store rows and then from the folder's own listing; List.contains
		// skips entries equal to ones already present.
		List fileList = new ArrayList();
		if (activity.selectedItem != null) {
			long bucketId = activity.selectedItem.getId();
			File folderFile = activity.selectedItem.getFile();
			// The cursor is stored on the activity, where onDestroy closes it.
			activity.cursor = ImageUtil.queryImages(activity, bucketId);
			if (activity.cursor != null) {
				// The first row is read here and moveToNext continues from it, so the two steps
				// together read every row once.
				if (!activity.cursor.isBeforeFirst() && activity.cursor.moveToFirst()) {
					String path = activity.cursor.getString(activity.cursor.getColumnIndex("_data"));
					long imageId = activity.cursor.getLong(activity.cursor.getColumnIndex("_id"));
					FileInfo fileInfo = new FileInfo();
					fileInfo.setFile(new File(path));
					// For media store entries the image's _id is stored in the modified field.
					fileInfo.setModified(imageId);
					if (!fileList.contains(fileInfo)) {
						fileList.add(fileInfo);
					}
				}

				while (activity.cursor.moveToNext()) {
					String path = activity.cursor.getString(activity.cursor.getColumnIndex("_data"));
					long imageId = activity.cursor.getLong(activity.cursor.getColumnIndex("_id"));
					FileInfo fileInfo = new FileInfo();
					fileInfo.setFile(new File(path));
					fileInfo.setModified(imageId);
					if (!fileList.contains(fileInfo)) {
						fileList.add(fileInfo);
					}
				}

				// Also picks up image files in the folder that the media store did not list,
				// skipping zero-length files; these entries carry no id.
				if (folderFile != null && folderFile.exists()) {
					File[] images = folderFile.listFiles(new ImageFileFilter());
					if (images != null) {
						for (File image : images) {
							if (image.length() > 0L) {
								FileInfo fileInfo = new FileInfo();
								fileInfo.setFile(image);
								if (!fileList.contains(fileInfo)) {
									fileList.add(fileInfo);
								}
							}
						}
					}
				}
			}

			// The task becomes the dialog's back-key listener before the dialog is shown, so back
			// can stop it from the start.
			activity.listTask = new PhotoDeleteTask(activity, fileList);
			activity.deleteDialog.setBackKeyListener(activity.listTask);
			if (!activity.isFinishing()) {
				activity.deleteDialog.show();
			}
			// The dialog is shown before the delete thread starts.
			activity.deleteThread = new Thread(activity.listTask);
			activity.deleteThread.start();
		}
	}

	@Override
	public final void onRefresh() {
		cancelled = true;
		if ((loadingDialog != null) && loadingDialog.isShowing() && !this.isFinishing()) {
			loadingDialog.dismiss();
		}
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with data from the folder screen is passed up; when this activity sits inside a
		// parent, the parent gets the result and finishes instead.
		if ((requestCode == 104) && (data != null)) {
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				getParent().setResult(Activity.RESULT_OK, data);
				getParent().finish();
			}
		} else if ((requestCode == 104) && (resultCode == 200)) {
			reloadCategories();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		// Stops the delete task before dismissing, so closing the dialog also halts deleting.
		case R.id.closeDeleteButton:

			if (listTask != null) {
				listTask.onRefresh();
			}

			if ((deleteDialog != null) && deleteDialog.isShowing() && !this.isFinishing()) {
				deleteDialog.dismiss();
			}
			break;
		case R.id.photoselectButton:
			// Each press flips selection mode and shows or hides the bottom bar to match.
			selectMode = !selectMode;
			if (selectMode) {
				gridAdapter.startSelection();
				updateBottomBar(true);
			} else {
				gridAdapter.endSelection();
				updateBottomBar(false);
			}
			break;
		case R.id.closeProperty:
			if ((propertyDialog != null) && propertyDialog.isShowing() && !this.isFinishing()) {
				propertyDialog.dismiss();
			}
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Item ids match those added in onCreateContextMenu: 24 open, 25 enter directory, 4
		// delete, 3 property; 2 (cancel) falls through with no action.
		switch (item.getItemId()) {
		case 24:
			openCategory();
			break;
		case 25:
			if ((selectedItem != null) && (selectedItem.getFile() != null) && selectedItem.getFile().exists()) {
				try {
					closeContextMenu();
					// Opens the folder in FileManagerActivity as a file URI, along with this
					// component's name, using request code 105.
					Intent openDirIntent = new Intent(this, FileManagerActivity.class);
					openDirIntent.putExtra("ExtraOpenFile", true);
					openDirIntent.setData(Uri.fromFile(selectedItem.getFile()));
					openDirIntent.putExtra("ExtraComponent", getComponentName());
					startActivityForResult(openDirIntent, 105);
				} catch (Exception e) {
					Log.e(tag, "Exception", e);
				}
			}
			break;
		case 4:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.are_you_sure_to_delete);
			// Deletion happens only through the confirm listener; the dialog itself removes
			// nothing.
			builder.setPositiveButton(R.string.ok, new PhotoCategoryConfirmListener(this));
			builder.setNegativeButton(R.string.cancel, new PhotoCategoryCancelListener(this));

			if (!this.isFinishing()) {
				builder.show();
			}
			break;
		case 3:

			propertyDialog = new Dialog(this, R.style.NotTitleDialog);
			propertyDialog.setTitle(R.string.property);
			propertyView = getLayoutInflater().inflate(R.layout.propertylayout, null);
			propertyDialog.setContentView(propertyView);
			sizeText = (TextView) propertyView.findViewById(R.id.sizeText);
			locationText = (TextView) propertyView.findViewById(R.id.locationText);
			timeText = (TextView) propertyView.findViewById(R.id.timeText);
			readableText = (TextView) propertyView.findViewById(R.id.readableText);
			writableText = (TextView) propertyView.findViewById(R.id.writeableText);
			hiddenText = (TextView) propertyView.findViewById(R.id.hiddenText);
			closePropertyButton = (Button) propertyView.findViewById(R.id.closeProperty);
			closePropertyButton.setOnClickListener(this);

			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			propertyDialog.getWindow().setLayout(-1, -2);

			if ((selectedItem != null) && (selectedItem.getFile() != null)) {
				locationText.setText(selectedItem.getFile().getAbsolutePath());
				timeText.setText(DateUtil.formatDateTime(selectedItem.getFile().lastModified()));
				readableText.setText(selectedItem.getFile().canRead() ? R.string.yes : R.string.no);
				writableText.setText(selectedItem.getFile().canWrite() ? R.string.yes : R.string.no);
				hiddenText.setText(selectedItem.getFile().isHidden() ? R.string.yes : R.string.no);

			}

			// The dialog is shown before the size is known; sizeText is filled only after the
			// query loop below.
			if (!this.isFinishing()) {
				propertyDialog.show();
			}
			// Adds the on-disk length of each media store row whose file still exists, so three 1
			// MB rows with one file gone give 2 MB.
			long totalSize = 0;
			File file = null;
			cursor = ImageUtil.queryImages(this, selectedItem.getId());
			if (cursor != null) {
				if (!cursor.isBeforeFirst() && cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					file = new File(path);
					if (file.exists()) {

						totalSize += file.length();

					}

				}

				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					file = new File(path);
					if (file.exists()) {

						totalSize += file.length();

					}

				}

			}

			sizeText.setText(Formatter.formatFileSize(this, totalSize));

			break;

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photocategorylayout);

		// The width is needed before the grid adapter is built further down.
		screenWidth2 = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight2 = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);
		app = (FileManagerApplication) getApplication();

		titleText = (TextView) findViewById(R.id.activityTitle);
		titleText.setText(R.string.photo);

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		categoryList = new ArrayList();
		selectedFiles = new ArrayList();

		// When no external storage directory is reported, "/sdcard" is used and dcimPath stays
		// unset.
		sdcardDir = Environment.getExternalStorageDirectory();
		if (sdcardDir == null) {
			sdcardDir = new File("/sdcard");
		} else {
			dcimPath = new StringBuilder(String.valueOf(sdcardDir.getAbsolutePath())).append("/dcim").toString().toLowerCase();
		}

		// folder paths are compared in lower case
		sdcard2DcimPath = "/mnt/sdcard2/dcim";
		internalDcimPath = "/mnt/internal_sd/dcim";
		sdcardPhotoPath = "/mnt/sdcard/photo";
		sdcard2PhotoPath = "/mnt/sdcard2/photo";
		internalPhotoPath = "/mnt/internal_sd/photo";

		bottomBar = (HorizontalScrollView) findViewById(R.id.bottomBar);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored values win over the constructor's defaults; showAllPhoto defaults to true.
		sortType = prefs.getInt("PhotoSortType", 0);
		sortId = prefs.getInt("PhotoSortId", 0);
		showAllPhoto = prefs.getBoolean("showAllPhoto", true);
		toastShownCount = prefs.getInt("showPhotoToastNumTime", 0);

		loadingDialog = new BackAwareDialog(this, R.style.LoadingDialog);
		loadingDialog.setBackKeyListener(this);
		loadingView = getLayoutInflater().inflate(R.layout.loadinglayout, null);
		loadText = (TextView) loadingView.findViewById(R.id.loadText);
		loadText.setText(R.string.loading_photo_folder_list);
		loadingDialog.setContentView(loadingView);
		loadingDialog.getWindow().setLayout(-1, -2);

		// This dialog's back-key listener is set per delete in startDeleteTask.
		deleteDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
		deleteView = getLayoutInflater().inflate(R.layout.deleteprogresslayout, null);
		deleteText = (TextView) deleteView.findViewById(R.id.deleteText);
		closeDeleteButton = (Button) deleteView.findViewById(R.id.closeDeleteButton);
		closeDeleteButton.setOnClickListener(this);
		deleteDialog.setContentView(deleteView);
		deleteDialog.getWindow().setLayout(-1, -2);

		gridLayoutParams = new LinearLayout.LayoutParams(-1, -1);

		selectButton = (ImageButton) findViewById(R.id.photoselectButton);
		selectButton.setVisibility(View.GONE);
		selectButton.setOnClickListener(this);
		sortAdapter = new FileInfoComparator(sortType, sortId);
		loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		dirList = new ArrayList();
		photoCache = new FileDatabase(this);

		// GET_CONTENT and PICK both turn on pick mode, which hides selection and keeps the
		// caller's extras for openCategory.
		if ((Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()))
				|| Intent.ACTION_PICK.equals(getIntent().getAction())) {
			pickMode = true;
			selectButton.setVisibility(View.GONE);
			intentExtras = getIntent().getExtras();
		}

		gridView = (GridView) findViewById(R.id.photocategory_gridView);
		gridView.setOnItemLongClickListener(this);
		// A long press first reaches onItemLongClick, which sets selectedItem, and then opens the
		// context menu registered here.
		registerForContextMenu(gridView);
		gridView.setFastScrollEnabled(true);

		gridAdapter = new CategoryAdapter(getBaseContext(), screenWidth2);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

		scrollLeftImage = (ImageView) findViewById(R.id.scrollLeftImage);
		scrollRightImage = (ImageView) findViewById(R.id.scrollRightImage);

		cancelBarButton = (BarButton) findViewById(R.id.cancelBarButton);
		deleteBarButton = (BarButton) findViewById(R.id.delectBarButton);
		copyBarButton = (BarButton) findViewById(R.id.copyBarButton);
		cutBarButton = (BarButton) findViewById(R.id.cutBarButton);
		sendBarButton = (BarButton) findViewById(R.id.sendBarButton);
		selectAllBarButton = (BarButton) findViewById(R.id.selectAllBarButton);
		favoritesBarButton = (BarButton) findViewById(R.id.favoritesBarButton);
		compressBarButton = (BarButton) findViewById(R.id.compressBarButton);

		// Only the compress button gets a context-menu listener; all bar buttons send their clicks
		// to onClick.
		compressBarButton.setOnCreateContextMenuListener(new PhotoCategoryContextMenu(this));

		cancelBarButton.setOnClickListener(this);
		deleteBarButton.setOnClickListener(this);
		copyBarButton.setOnClickListener(this);
		cutBarButton.setOnClickListener(this);
		sendBarButton.setOnClickListener(this);
		selectAllBarButton.setOnClickListener(this);
		compressBarButton.setOnClickListener(this);
		favoritesBarButton.setOnClickListener(this);

		reloadCategories();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if ((selectedItem != null) && !pickMode) {
			menu.setHeaderTitle(R.string.contextmenu);

			menu.add(0, 24, 0, R.string.open);

			if (selectedItem.getId() != -1) {
				menu.add(0, 25, 0, R.string.enter_the_directory);
			}

			menu.add(0, 4, 0, R.string.delete);

			menu.add(0, 3, 0, R.string.property);

			menu.add(0, 2, 0, R.string.cancel);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 4, 2, getString(R.string.refresh) + getString(R.string.photo)).setIcon(
				R.drawable.refresh_icon);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}

		if (gridAdapter != null) {
			gridAdapter.clear();
			gridAdapter = null;
		}

		if (categoryList != null) {
			categoryList.clear();
			categoryList = null;
		}

		if (dirList != null) {
			dirList.clear();
			dirList = null;
		}

		if (categoryList != null) {
			categoryList.clear();
			categoryList = null;
		}

		if (sortedDirList != null) {
			sortedDirList.clear();
			sortedDirList = null;
		}

		System.gc();

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!StorageUtils.isSdcardAvailable()) {
			showSdcardDialog();
		} else {
			selectedItem = gridAdapter.getCategory(position);
			openCategory();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		selectedItem = gridAdapter.getCategory(position);

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && selectMode == true) {
			updateBottomBar(false);
			selectMode = false;
			gridAdapter.endSelection();
			handled = true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (deleteDialog != null) && deleteDialog.isShowing()) {
			if (listTask != null) {
				listTask.onRefresh();
			}
			if (!this.isFinishing()) {
				deleteDialog.dismiss();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case 4:
			reloadCategories();
			break;
		case 10:
			showAllPhoto = true;
			saveShowAllPref();
			reloadCategories();
			break;
		case 11:
			showAllPhoto = false;
			saveShowAllPref();
			reloadCategories();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.removeItem(10);
		menu.removeItem(11);

		if (!showAllPhoto) {
			menu.add(0, 10, 1, getString(R.string.show_all)).setIcon(R.drawable.showfile_icon);
		} else {
			menu.add(0, 11, 1, getString(R.string.only_show_photos)).setIcon(R.drawable.hidefile_icon);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (bottomBar.pageScroll(View.FOCUS_RIGHT)) {
				scrollRightImage.setVisibility(View.VISIBLE);
				scrollLeftImage.setVisibility(View.GONE);
			} else {
				scrollRightImage.setVisibility(View.GONE);
				scrollLeftImage.setVisibility(View.VISIBLE);
			}
		}

		return false;
	}

}
