/*
 * Shows the photos of one category in a grid and runs file actions on them: open, pick, crop,
 * rename, delete, copy, cut, compress, share, favorites, wallpaper and properties. Photos are
 * gathered off the UI thread from the media store plus the category folder into the static
 * photoList, and numbered handler messages bring results back to the main thread. Browse mode and
 * multi-select mode (selectMode) decide which menus, bottom bar and click behaviour apply. Pick
 * mode, entered through GET_CONTENT or PICK, turns a tap into a returned result. Paste, compress
 * and "enter directory" hand off to FileManagerActivity through startActivityForResult.
 */
package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.adapter.PhotoGridAdapter;
import com.mirovik.star.filemanager.adapter.SpinnerAdapter;
import com.mirovik.star.filemanager.adapter.SpinnerItem;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.DeleteCallback;
import com.mirovik.star.filemanager.task.DeleteRunnable;
import com.mirovik.star.filemanager.task.FileActions;
import com.mirovik.star.filemanager.task.ImageFileFilter;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.ui.BarButton;
import com.mirovik.star.filemanager.ui.PhotoBaseActivity;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.ImageUtil;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the photos of one folder in a grid and offers file actions on them.
 */
public class PhotoGridShowActivity extends PhotoBaseActivity implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RefreshListener, DeleteCallback {

	private final String tag = "PhotoGridShowActivity";
	protected BarButton youniButton;
	
	//表示文件夹名字
	private String folderName = "";
	//multi select mode, otherwise is browse mode
	boolean selectMode = false;
	// 0 while the search bar is shown, 1 while the top bar is shown
	private int panelState = 0;
	
	/**
	 * A value of -1 means no category id came in the intent, which lets onCreate fall back to the
	 * values stashed by the "enter the directory" context item.
	 */
	long categoryId = -1;
	String categoryPath ="";

	GridView gridView;
	int lastPosition = 0;
	private LinearLayout.LayoutParams gridParams;

	/**
	 * Runs on loadThread, which onCreate starts as its last step after the loading dialog is
	 * shown.
	 */
	private Runnable loadRunnable = new PhotoGridShowLoadTask(PhotoGridShowActivity.this);

	// top bar components
	private ImageView searchOpenImage;
	private ImageView moreImage;
	private TextView titleText;
	private Button backButton;
	private LinearLayout topBarLayout;
	private LinearLayout searchLayout;
	private EditText searchEdit;
	private ImageView selectButton;

	private TranslateAnimation searchInAnimation;
	private TranslateAnimation topOutAnimation;

	// sorting related
	private SpinnerAdapter formatAdapter;
	PhotoGridAdapter photoAdapter;
	private Spinner formatSpinner;
	private List spinnerItems;
	private SharedPreferences prefs;
	private FileInfoComparator sorter;
	private ImageView sortTypeImage;
	private ImageView sortImage;
	/**
	 * This default is always replaced in onCreate by the stored "PhotoSortType" preference, whose
	 * own default is 0.
	 */
	int sortType = 1;
	int sortOrder = 0;
	private InputMethodManager inputMethodManager;

	// for multi-select
	FileInfo selectedFile;
	/**
	 * Snapshot of the adapter's selection, taken on a long press in select mode so that the
	 * multi-select context menu can show its size in every label.
	 */
	List selectedItems;
	/**
	 * Set from the adapter's selection when the compress button is tapped. The compress context
	 * items read it later, and item 15 clears it.
	 */
	ArrayList pendingList; // for multi-compress

	private BarButton cancelButton;
	private BarButton deleteButton;
	private BarButton copyButton;
	private BarButton cutButton;
	private BarButton sendButton;
	private BarButton compressButton;
	private BarButton selectAllButton;
	private BarButton favoritesButton;
	private HorizontalScrollView bottomBar;
	private RadioGroup bottomRadioGroup;
	private ImageView scrollLeftImage;
	private ImageView scrollRightImage;

	// delete related
	private Button closeDeleteButton;
	TextView deleteText;
	private View deleteView;
	BackAwareDialog deleteDialog;

	// favorites
	FileDatabase favoritesDb;

	// reloads the photo list
	private Thread refreshThread;
	private FileLoadRunnable refreshTask;

	// delete
	private Thread deleteThread;
	private DeleteRunnable deleteTask;

	// initial loading
	private Thread loadThread;
	BackAwareDialog loadingDialog;
	private View loadingView;
	private TextView loadingText;

	// generate properties
	private ImageDecodeRunnable propertyTask;
	private Thread propertyThread;
	private View propertyView;
	private Dialog propertyDialog;
	TextView pixelText;
	TextView sizeText;
	private TextView locationText;
	private TextView timeText;
	private TextView readableText;
	private TextView writableText;
	private TextView hiddenText;
	private Button closePropertyButton;
	private LinearLayout pixelLayout;

	// tells the caller to refresh when leaving
	static boolean returnPending;

	// the photos of the category, shown by message 14
	static List photoList;

	// pick mode related
	private boolean pickMode;
	private boolean pickFromMain;
	private Bundle intentExtras;
	private Bundle cropExtras;
	/**
	 * Holds the full display width in pixels despite its name; it feeds the wide-screen test and
	 * the adapter's cell sizing.
	 */
	int screenWidth3;
	private int screenHeight2;
	private boolean wideScreen = false;

	FileManagerApplication app;

	// adds the selection to favorites
	private FileScanRunnable fileScanTask;

	protected ProgressDialog progressDialog;

	/**
	 * Worker threads and the delete callbacks post numbered messages here, so that all view
	 * updates happen on the main thread.
	 */
	protected Handler handler = new PhotoGridHandler(this);

	/**
	 * Builds a plain slide of 100 ms, used for the swap between the search bar and the top bar.
	 */
	private TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(100L);
		return animation;
	}

	String formatFileSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	// loads the photos of the category from the media store and the category folder
	void loadPhotos() {
		// Rebuilds photoList only when the media query returns a cursor; if it returns null, the
		// old list stays and message 14 is not sent. The list is static, so it is cleared in place
		// rather than replaced.
		if ((cursor = ImageUtil.queryImages(this, categoryId)) != null) {
			if (photoList == null) {
				photoList = new ArrayList();
			} else {
				photoList.clear();
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Column 0 is read as the media id, column 1 as the file path and column 3 as
					// the orientation, which is stored in the level field.
					long id = cursor.getLong(0);
					String path = cursor.getString(1);
					int orientation = cursor.getInt(3);
					FileInfo info = new FileInfo();
					File file = new File(path);
					// Rows whose file is gone or empty on disk are skipped, so stale media-store
					// entries never reach the grid.
					if (file.exists() && file.length() > 0L) {
						info.setLevel(orientation);
						info.setModified(id);
						info.setFile(file);
						// Duplicates are found through FileInfo's equals, so a photo both in the
						// media store and in the folder is kept once, with the media-store entry
						// that carries the id.
						if (!photoList.contains(info)) {
							photoList.add(info);
						}
					}
				}
				cursor.close();
				// Merges in image files found directly in the category folder. These entries get
				// no media id set here, so later rename and media updates depend on what FileInfo
				// holds by default.
				if (!Strings.isEmpty(categoryPath)) {
					File folder = new File(categoryPath);
					if (folder.exists()) {
						File[] files = folder.listFiles(new ImageFileFilter());
						if (files != null) {
							for (File child : files) {
								if (child.length() > 0L) {
									FileInfo info = new FileInfo();
									info.setFile(child);
									if (!photoList.contains(info)) {
										photoList.add(info);
									}
								}
							}
						}
					}
				}
			}
			// Sorts with the current comparator before message 14 is posted, so the grid receives
			// a list that is already ordered.
			Collections.sort(photoList, sorter);
			HandlerUtil.sendEmptyMessage(handler, 14);
		}
	}

	// renames the selected file and keeps its extension
	void renameSelectedFile(String newName) {
		// Example: "IMG_1.JPG" becomes "img_1.jpg" with dotIndex 5 and extension ".jpg". A new
		// name of "beach" becomes "beach.jpg", and "beach.jpg" stays as it is. The extension is
		// always re-added in lower case.
		String name = selectedFile.getFile().getName().toLowerCase();
		int dotIndex = name.lastIndexOf(".");
		// A name with no dot, or one whose only dot is the first character, is left untouched and
		// no message is shown.
		if (dotIndex > 0) {
			String extension = name.substring(dotIndex);
			if (!Strings.isEmpty(extension)) {
				String fileName = !newName.endsWith(extension) ? newName + extension : newName;
				File target = new File(selectedFile.getFile().getParentFile().getAbsolutePath(), fileName);
				// An existing target is never overwritten; the user only gets a toast.
				if (target.exists()) {
					Toast.makeText(this, R.string.file_name_already_exists, Toast.LENGTH_SHORT).show();
				} else if (selectedFile.getFile().renameTo(target)) {
					// A positive modified value is the media-store id set in loadPhotos, so only
					// those entries get their media row and favorites path updated.
					if (selectedFile.getModified() > 0L) {
						updateMediaPath(selectedFile.getModified(), target.getAbsolutePath(), selectedFile.getFile().getAbsolutePath());
					}
					// The selected entry is repointed only after updateMediaPath, because that
					// call still needs the old absolute path to find the favorites row.
					selectedFile.setFile(target);
					Toast.makeText(this, R.string.rename_successfully, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.rename_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// updates the path in the media store and in the favorites
	final boolean updateMediaPath(long id, String newPath, String oldPath) {
		// Holds the shared AppConstants lock for both writes, and the finally block releases it on
		// every return path, including the early false.
		try {
			AppConstants.lock.lock();
			ContentValues values = new ContentValues();
			values.put("_data", newPath);
			// The filter is the row's _id. If no media row is updated, it returns false before the
			// favorites database is opened.
			if (getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_id=" + id, null) <= 0) {
				return false;
			}
			favoritesDb.open();
			Cursor cursor = favoritesDb.findFavoritesByPath(oldPath);
			// The favorites path is rewritten only when exactly one favorite matches the old path.
			// With no match it still returns true.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				long favoriteId = cursor.getLong(0);
				favoritesDb.updateFavoritePath(favoriteId, newPath);
				cursor.close();
			}
			favoritesDb.close();
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
			return false;
		} finally {
			AppConstants.lock.unlock();
		}
		return true;
	}

	void openYouniDownloadPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Hands the fixed download address to whatever app handles ACTION_VIEW.
		intent.setData(Uri.parse("http://downloads.example/res/apk/870/Youni.apk"));
		startActivity(intent);
	}

	private void setBottomBarVisible(boolean visible) {
		if (visible) {
			// The grid's bottom margin is set to the bar's height so the last row is not hidden
			// under the bar while it is shown.
			gridParams.bottomMargin = bottomBar.getLayoutParams().height;
			gridView.setLayoutParams(gridParams);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setOnTouchListener(this);
			// The scroll hint arrows are only used on narrow screens, where the bar's buttons may
			// not all fit. Showing the bar always starts with the right arrow.
			if (!wideScreen) {
				scrollRightImage.setVisibility(View.VISIBLE);
				scrollLeftImage.setVisibility(View.GONE);
			}
		} else {
			gridParams.bottomMargin = 0;
			gridView.setLayoutParams(gridParams);
			bottomBar.setVisibility(View.GONE);
			bottomBar.setOnTouchListener(null);
			if (!wideScreen) {
				scrollRightImage.setVisibility(View.GONE);
				scrollLeftImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Wires the views, reads the intent and preferences, detects pick mode, then shows the loading
	 * dialog and starts the background load. The adapter must exist before the load thread starts,
	 * so the order of these steps matters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogridshowlayout);
		app = (FileManagerApplication) getApplication();

		screenWidth3 = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight2 = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Displays 576 pixels wide or wider count as wide, which turns off the scroll hint arrows;
		// 480 is narrow and 720 is wide.
		if (screenWidth3 >= 576) {
			wideScreen = true;
		}
		this.overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.processing));
		
		bottomRadioGroup = (RadioGroup) this.findViewById(R.id.bottomRadioGroup);
		
		
		folderName = getIntent().getStringExtra("ExtraFolderName");
		// The id arrives as an int extra and is widened to long, keeping -1 as the "absent" value.
		categoryId = (long)getIntent().getIntExtra("photoCategoryId",-1);
		categoryPath = getIntent().getStringExtra("photoCategoryPath");
		
		// Restores the category that item 25 stashed before it opened the file manager, then
		// resets the stash so it is used only once.
		if(categoryId == -1 && AppConstants.lastUpdateTime != -1){
			categoryId = AppConstants.lastUpdateTime;
			folderName = AppConstants.lastVersion;
			categoryPath = AppConstants.lastUrl;
			
			AppConstants.lastUpdateTime = -1;
			AppConstants.lastVersion = "";
			AppConstants.lastUrl = "";
		}
		
		titleText = (TextView) findViewById(R.id.activityTitle);
		bottomBar = (HorizontalScrollView) findViewById(R.id.bottomBar);
		titleText.setText(R.string.photo);
		selectedItems = new ArrayList();
		pendingList = new ArrayList();
		gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// Without a folder name, the inherited currentPath becomes the title and is then cleared.
		if (!Strings.isEmpty(folderName)) {
			titleText.setText(folderName);
		} else {
			titleText.setText(currentPath);
			currentPath = "";
		}

		loadingDialog = new BackAwareDialog(this, R.style.LoadingDialog);
		loadingDialog.setBackKeyListener(this);
		loadingView = getLayoutInflater().inflate(R.layout.loadinglayout, null);
		loadingText = (TextView) loadingView.findViewById(R.id.loadText);
		loadingDialog.setContentView(loadingView);
		loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		scrollLeftImage = (ImageView) findViewById(R.id.scrollLeftImage);
		scrollRightImage = (ImageView) findViewById(R.id.scrollRightImage);

		searchEdit = (EditText) findViewById(R.id.searchEdit);

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		sortImage = (ImageView) findViewById(R.id.sortImage);
		sortImage.setOnClickListener(this);
		sortTypeImage = (ImageView) findViewById(R.id.sortTypeImage);
		sortTypeImage.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.photoshow_gridview);
		gridView.setFastScrollEnabled(true);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		gridView.setOnItemLongClickListener(this);
		// The keys are crossed on purpose: "PhotoSortId" holds sortOrder and "PhotoSortType" holds
		// sortType, and savePreferences must write them the same way.
		prefs = PreferenceManager.getDefaultSharedPreferences(PhotoGridShowActivity.this);
		sortType = prefs.getInt("PhotoSortType", 0);
		sortOrder = prefs.getInt("PhotoSortId", 0);
		spinnerItems = new ArrayList();
		formatSpinner = (Spinner) findViewById(R.id.fileSpinner);
		formatAdapter = new SpinnerAdapter(this);
		spinnerItems.add(new SpinnerItem(getString(R.string.all_format)));
		sorter = new FileInfoComparator(sortType, sortOrder);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		selectButton = (ImageView) findViewById(R.id.photoselectButton);
		selectButton.setOnClickListener(this);
		topBarLayout = (LinearLayout) findViewById(R.id.topBarLinearLayout);
		searchLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
		moreImage = (ImageView) findViewById(R.id.moreImage);
		moreImage.setOnClickListener(this);
		searchOpenImage = (ImageView) findViewById(R.id.searchOpenImage);
		searchOpenImage.setOnClickListener(this);

		deleteDialog = new BackAwareDialog(PhotoGridShowActivity.this, R.style.NotTitleDialog);
		deleteView = getLayoutInflater().inflate(R.layout.deleteprogresslayout, null);
		deleteText = (TextView) deleteView.findViewById(R.id.deleteText);
		closeDeleteButton = (Button) deleteView.findViewById(R.id.closeDeleteButton);
		closeDeleteButton.setOnClickListener(this);
		deleteDialog.setContentView(deleteView);
		deleteDialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		favoritesDb = new FileDatabase(PhotoGridShowActivity.this);

		formatAdapter.setItems(spinnerItems);
		formatSpinner.setAdapter(formatAdapter);

		cancelButton = (BarButton) findViewById(R.id.cancelBarButton);
		deleteButton = (BarButton) findViewById(R.id.delectBarButton);
		copyButton = (BarButton) findViewById(R.id.copyBarButton);
		cutButton = (BarButton) findViewById(R.id.cutBarButton);
		sendButton = (BarButton) findViewById(R.id.sendBarButton);
		youniButton = (BarButton) findViewById(R.id.youniBarButton);
		selectAllButton = (BarButton) findViewById(R.id.selectAllBarButton);
		favoritesButton = (BarButton) findViewById(R.id.favoritesBarButton);
		compressButton = (BarButton) findViewById(R.id.compressBarButton);
		// The compress button gets its own context menu; its item ids 10 to 15 are handled in
		// onContextItemSelected.
		compressButton.setOnCreateContextMenuListener(new PhotoGridContextMenu(this));

		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		compressButton.setOnClickListener(this);
		favoritesButton.setOnClickListener(this);
		youniButton.setOnClickListener(this);
		// Long presses on the grid open the context menu built in onCreateContextMenu, after
		// onItemLongClick has recorded what was pressed.
		registerForContextMenu(gridView);

		// In pick mode the select button is hidden, so multi-select cannot be entered, and taps
		// return a result instead.
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || Intent.ACTION_PICK.equals(getIntent().getAction())) {
			pickMode = true;
			pickFromMain = getIntent().getBooleanExtra("ExtraPickFromMain", false);
			selectButton.setVisibility(View.GONE);
			// get crop extras
			String crop;
			if ((intentExtras = getIntent().getExtras()) != null) {
				crop = intentExtras.getString("crop");
			} else {
				crop = null;
			}

			// Any crop extra turns on cropping; only the value "circle" adds circleCrop.
			if (crop != null) {
				cropExtras = new Bundle();
				if (crop.equals("circle")) {
					cropExtras.putString("circleCrop", "true");
				}
			}
		}

		// The adapter is sized from the display's width and height.
		photoAdapter = new PhotoGridAdapter(this.getBaseContext(), screenWidth3, screenHeight2);

		// A failure while showing the dialog is ignored so the load still starts.
		try {
			if (!isFinishing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {

		}
		loadThread = new Thread(loadRunnable);
		loadThread.start();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No menu appears in pick mode. Browse mode needs a file recorded by the long press;
		// select mode shows a toast instead of a menu when nothing is selected.
		if (!selectMode && selectedFile != null && !pickMode) {
			menu.setHeaderTitle(R.string.contextmenu);

			menu.add(Menu.NONE, 24, Menu.NONE, R.string.open);
			menu.add(Menu.NONE, 25, Menu.NONE, R.string.enter_the_directory);
			menu.add(Menu.NONE, 26, Menu.NONE, R.string.set_as_wallpaper);
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.delete);
			menu.add(Menu.NONE, 6, Menu.NONE, R.string.cut);
			menu.add(Menu.NONE, 5, Menu.NONE, R.string.copy);
			menu.add(Menu.NONE, 17, Menu.NONE, R.string.rename);
			menu.add(Menu.NONE, 7, Menu.NONE, R.string.send);
			menu.add(Menu.NONE, 23, Menu.NONE, R.string.send_with_youni);
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.collection);
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.property);
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.cancel);
		} else if (selectMode && !selectedItems.isEmpty()) {
			// menu for the multiple selection
			final int count = selectedItems.size();
			menu.setHeaderTitle(R.string.contextmenu);
			// Each label gets the count appended; for 3 items, "Cut" becomes "Cut(3)".
			menu.add(Menu.NONE, 29, Menu.NONE, String.format("%s(%s)", getString(R.string.cut), count));
			menu.add(Menu.NONE, 28, Menu.NONE, String.format("%s(%s)", getString(R.string.copy), count));
			menu.add(Menu.NONE, 27, Menu.NONE, String.format("%s(%s)", getString(R.string.delete), count));
			menu.add(Menu.NONE, 30, Menu.NONE, String.format("%s(%s)", getString(R.string.send), count));
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.cancel);
		} else if (selectMode && selectedItems.isEmpty()) {
			Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Options-menu id 4 is refresh, while context-menu id 4 is delete; the two go to separate
		// callbacks, so the ids do not clash.
		menu.add(Menu.NONE, 4, 2, getString(R.string.refresh)).setIcon(R.drawable.refresh_icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoAdapter != null) {
			photoAdapter.release();
		}

		if (spinnerItems != null) {
			spinnerItems.clear();
		}

		if (selectedItems != null) {
			selectedItems.clear();
		}
		// Runs after the adapter has released its resources and the lists have been cleared.
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Every tap is refused while the SD card is unavailable.
		if (!StorageUtils.isSdcardAvailable()) {
			showSdcardDialog();
		} else if (!selectMode) {
			selectedFile = (FileInfo) photoAdapter.getFileInfo(position);
			if (selectedFile != null) {
				if (pickMode) {
					File selectedFile2 = selectedFile.getFile();
					if (selectedFile2 != null) {

						try {
							Uri uri = Uri.fromFile(selectedFile2);
							Intent intent = new Intent();
							intent.setDataAndType(uri,
									MimeTypeMap.getInstance().getMimeType(MimeTypeMap.getExtension(selectedFile2.getAbsolutePath())));
							// A pick from the main screen goes to cropping (request 112) when crop
							// extras exist, or returns result code 104 otherwise. Any other caller
							// gets RESULT_OK with the file URI and its MIME type.
							if (pickFromMain) {
								if (cropExtras != null) {
									Intent cropIntent = new Intent();
									cropIntent.setData(uri);
									cropIntent.setClass(this, CropImageActivity.class);
									cropIntent.putExtras(cropExtras);
									cropIntent.putExtras(intentExtras);
									startActivityForResult(cropIntent, 112);
								} else {
									setResult(104, intent);
									finish();
								}
							} else {
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (Exception e) {

						}
					}
				} else {
					// remember the first visible position of the grid
					lastPosition = gridView.getFirstVisiblePosition();
					// Remembers the scroll position, then asks the handler (message 1) to open the
					// file.
					HandlerUtil.sendMessageWithObj(handler, 1, selectedFile.getFile());
				}
			}
		} else if (selectMode && !pickMode) {
			// In select mode a tap only toggles that cell's selection.
			photoAdapter.toggleSelection(position);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		if (!StorageUtils.isSdcardAvailable()) {
			showSdcardDialog();
		} else {
			// This runs before the context menu is created, so the menu code can rely on
			// selectedFile or selectedItems being current.
			if (!selectMode) {
				selectedFile = (FileInfo) photoAdapter.getFileInfo(position);
			} else {
				selectedItems.clear();
				selectedItems.addAll(photoAdapter.getSelectedItems());
			}
		}
		// Returning false lets the long press go on to open the registered context menu.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fileScanTask != null) {
				fileScanTask.cancel();
			}

			// Back first leaves select mode and is consumed, so the activity stays open.
			if (selectMode) {
				setBottomBarVisible(false);
				selectMode = false;
				photoAdapter.endSelection();
				ret = true;
			} else {
				// After a successful visit to the file manager (request 113), back returns result
				// 200 so the caller knows to refresh.
				if (returnPending) {
					returnPending = false;
					setResult(200);
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is consumed and does nothing.
			ret = true;
		}

		// Keys not handled above, including back in browse mode, go to the default handling.
		if(!ret){
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Ids 12 and 13 are the select-all and deselect-all items that onPrepareOptionsMenu adds.
		case 4: {
			refreshList();
			break;
		}

		case 12: {
			photoAdapter.selectAll();
			break;
		}

		case 13: {
			photoAdapter.deselectAll();
			break;
		}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (!pickMode) {
			menu.removeItem(12);
			menu.removeItem(13);
			if (selectMode) {
				// With 10 items and 4 selected, "select all" is offered; with 10 of 10 selected,
				// "deselect all" is offered. An empty grid gets neither.
				final int count = photoAdapter.getItems().size();
				if (count > 0) {
					final int count2 = photoAdapter.getSelectedItems().size();
					if (count != count2) {
						menu.add(Menu.NONE, 12, 2, getString(R.string.select_all)).setIcon(R.drawable.menu_select_all);
					} else {
						menu.add(Menu.NONE, 13, 2, getString(R.string.deselect_all)).setIcon(R.drawable.menu_deselect_all);
					}
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		savePreferences();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the finger lifts, the bar pages right. If it moved, the right arrow stays; if it
		// was already at the end, the left arrow shows instead.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!wideScreen) {
				if (bottomBar.pageScroll(HorizontalScrollView.FOCUS_RIGHT)) {
					scrollRightImage.setVisibility(View.VISIBLE);
					scrollLeftImage.setVisibility(View.GONE);
				} else {
					scrollRightImage.setVisibility(View.GONE);
					scrollLeftImage.setVisibility(View.VISIBLE);
				}
			}
		}
		// Returning false keeps the scroll view's own touch handling.
		return false;
	}

	public final void savePreferences() {
		// Writes the same crossed keys that onCreate reads; commit writes synchronously.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("PhotoSortId", sortOrder);
		prefsEditor.putInt("PhotoSortType", sortType);
		prefsEditor.commit();

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 102 reloads the list, 112 is the crop result and 113 is the file manager opened by
		// "enter the directory".
		if (requestCode == 102) {
			refreshList();
		} else if (requestCode == 112) {
			// The crop screen reports wallpaper success through a boolean extra, which is checked
			// even when the result is not OK.
			boolean b = data!=null?data.getBooleanExtra("setWallpaper", false):false;
			if(b == true){
				Toast.makeText(PhotoGridShowActivity.this, R.string.successfully_set_as_wallpaper, Toast.LENGTH_SHORT).show();
			}

			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		}else if(requestCode == 113){
			// A successful return marks returnPending so that leaving later reports result 200,
			// and the list reloads at once.
			if(resultCode == RESULT_OK){
				returnPending = true;
				refreshList();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton: {
			if (fileScanTask != null) {
				fileScanTask.cancel();
			}
			// Mirrors the back key: any favorites scan is cancelled first, and a pending refresh
			// is reported with result 200.
			if (returnPending) {
				returnPending = false;
				setResult(200);
				finish();
			}else{
				this.onBackPressed();
			}
			break;

		}

		case R.id.sortImage: {
			// Flips between 0 and 1 and re-sorts with the current sort type.
			if (sortOrder == 1) {
				sortOrder = 0;

			} else {
				sortOrder = 1;
			}
			sortPhotos(sortType, sortOrder);
			break;
		}

		case R.id.sortTypeImage: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog preselects the current sortType; the listener receives the chosen index.
			builder.setSingleChoiceItems(getResources().getStringArray(R.array.sortfile), sortType, new PhotoGridShowSortListener(this));

			builder.setTitle(R.string.choose_sort_type);
			if (!isFinishing()) {
				builder.show();
			}
			break;
		}

		case R.id.searchOpenImage: {
			// Slides the search bar in from the left while the top bar slides out to the right,
			// over one screen width.
			panelState = 0;
			searchInAnimation = createTranslateAnimation(-screenWidth, 0, 0, 0);
			topOutAnimation = createTranslateAnimation(0, screenWidth, 0, 0);
			searchLayout.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			searchLayout.startAnimation(searchInAnimation);
			topBarLayout.startAnimation(topOutAnimation);
			searchLayout.startLayoutAnimation();
			topBarLayout.startLayoutAnimation();

			break;
		}

		case R.id.closeDeleteButton: {
			// Nothing happens unless a delete has been started.
			if (deleteTask != null) {
				deleteTask.onRefresh();
				if (!isFinishing()) {
					deleteDialog.dismiss();
				}
			}
			break;
		}

		case R.id.delectBarButton: {
			List selection = photoAdapter.getSelectedItems();
			if (selection.isEmpty()) {
				Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				confirmDelete(false);
			}
			break;
		}

		case R.id.cutBarButton: {
			pasteSelected(1);
			break;
		}

		case R.id.copyBarButton: {
			pasteSelected(2);
			break;
		}

		case R.id.youniBarButton: {
			// Checks whether the external app's fixed activity can be resolved; if it cannot, the
			// user is offered a download instead.
			Intent intent=new Intent(Intent.ACTION_VIEW);  
		    intent.setClassName("com.quararex.youni","com.quararex.youni.YouNi");  
		  
		    PackageManager packageManager = getPackageManager();  
		    List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);         
		    if (apps != null && apps.size() > 0)  
		    {  
		      List<FileInfo> selectList = photoAdapter.getSelectedItems();
			  if(selectList != null){
				  // Exactly one non-folder file is sent. More than one, none, or a folder only
				  // produce a toast.
				  if(selectList.size()>1){
					  Toast.makeText(PhotoGridShowActivity.this, R.string.only_send_one_attachment, Toast.LENGTH_SHORT)
						.show();
				  }else if(selectList.size() == 0){
					  Toast.makeText(PhotoGridShowActivity.this, R.string.please_select_a_file, Toast.LENGTH_SHORT)
						.show();
				  }else if(selectList.size()==1){
					  File file = selectList.get(0).getFile();
					  if(file != null && file.isDirectory()){
						  Toast.makeText(PhotoGridShowActivity.this, R.string.can_not_send_a_folder, Toast.LENGTH_SHORT)
							.show();
					  }else{
						  this.sendViaYouni(file);
					  }
					  
				  }
			  }
		    }else{
			  this.promptDownloadYouni();
		    }
		  
			break;
		}

		case R.id.selectAllBarButton: {
			photoAdapter.selectAll();
			break;
		}

		case R.id.sendBarButton: {
			sendSelected();
			break;
		}

		case R.id.favoritesBarButton: {
			List selectedList = photoAdapter.getSelectedItems();
			if (selectedList.isEmpty()) {
				Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog is shown before a new FileScanRunnable starts, and any
				// earlier scan is cancelled so that only one runs at a time.
				if (!isFinishing()) {
					progressDialog.show();
				}
				if (fileScanTask != null) {
					fileScanTask.cancel();
				}
				fileScanTask = new FileScanRunnable(PhotoGridShowActivity.this);
				Thread scanThread = new Thread(fileScanTask);
				scanThread.start();
			}
			break;
		}

		case R.id.compressBarButton: {
			// Keeps the selection for the compress items, which run after the menu choice.
			pendingList = photoAdapter.getSelectedItems();
			if (pendingList.isEmpty()) {
				Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				compressButton.showContextMenu();
			}
			break;
		}

		case R.id.cancelBarButton: {
			setBottomBarVisible(false);
			selectMode = false;
			photoAdapter.endSelection();
			break;
		}

		case R.id.photoselectButton: {
			// The same button enters and leaves select mode, and the bottom bar follows.
			selectMode = !selectMode;
			if (selectMode) {
				photoAdapter.startSelection();
				setBottomBarVisible(true);
			} else {
				photoAdapter.endSelection();
				setBottomBarVisible(false);
			}
			break;
		}

		case R.id.moreImage: {
			// Does the reverse of the search slide, bringing the top bar back.
			panelState = 1;
			searchInAnimation = createTranslateAnimation(screenWidth, 0, 0, 0);
			topOutAnimation = createTranslateAnimation(0, -screenWidth, 0, 0);
			searchLayout.setVisibility(View.GONE);
			topBarLayout.setVisibility(View.VISIBLE);

			searchLayout.setAnimation(topOutAnimation);
			topBarLayout.setAnimation(searchInAnimation);
			topBarLayout.startLayoutAnimation();
			searchLayout.startLayoutAnimation();
			break;
		}

		case R.id.closeProperty: {
			// Drops any queued message 6 and cancels the decode task before closing, so nothing
			// late is written into the dismissed dialog.
			handler.removeMessages(6);
			if (propertyDialog != null) {
				if (propertyTask != null) {
					propertyTask.cancel();
				}

				if (!isFinishing()) {
					propertyDialog.dismiss();
				}
			}
			break;
		}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 24: {
			if (selectedFile != null && selectedFile.getFile() != null) {
				HandlerUtil.sendMessageWithObj(handler, 1, selectedFile.getFile());
			}
			break;
		}
		
		case 25:{
			PhotoGridShowActivity.this.closeContextMenu();
			// Stashes this category in AppConstants so onCreate can restore it if the activity is
			// later created without extras.
			AppConstants.lastUpdateTime = this.categoryId;
			AppConstants.lastVersion = this.folderName;
			AppConstants.lastUrl = this.categoryPath;
			
			Intent intent = new Intent(this, FileManagerActivity.class);
			intent.putExtra("ExtraOpenFile", true);
			File f =  this.selectedFile.getFile();
			File parentFile = f.getParentFile();
			Uri uri;
			// Opens the photo's parent folder, or the file itself when the parent is missing.
			if (parentFile != null && parentFile.exists()) {
				uri = Uri.fromFile(parentFile);
			} else {
				uri = Uri.fromFile(f);
			}
			intent.setData(uri);
			intent.putExtra("ExtraComponent", this.getComponentName());

			startActivityForResult(intent, 113);
			break;
		}

		// Context items 10 to 14 map to compress types 1 to 5, all using pendingList.
		case 10: {
			compressSelected(1);
			break;
		}

		case 11: {
			compressSelected(2);
			break;
		}

		case 12: {
			compressSelected(3);
			break;
		}

		case 13: {
			compressSelected(4);
			break;
		}

		case 14: {
			compressSelected(5);
			break;
		}

		case 15: {
			pendingList.clear();
			break;
		}

		case 17: {
			if (selectedFile != null && selectedFile.getFile().exists()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.rename);
				View view = getLayoutInflater().inflate(R.layout.renamelayout, null);
				EditText renameEdit = (EditText) view.findViewById(R.id.renameEditText);

				// Only the base name is prefilled: "IMG_1.JPG" shows as "IMG_1". A name starting
				// with its only dot is shown whole.
				String fileName = selectedFile.getFile().getName();
				if (!Strings.isEmpty(fileName)) {
					int currIndex = fileName.lastIndexOf(".");
					if (currIndex > 0) {
						fileName = fileName.substring(0, currIndex);
					}
				}

				renameEdit.setText(fileName);
				builder.setView(view);
				builder.setPositiveButton(android.R.string.ok, new PhotoRenameClickListener(this, renameEdit));
				builder.setNegativeButton(android.R.string.cancel, new PhotoGridNoOpClickListener(this));

				if (!isFinishing()) {
					builder.show();
				}
			}
			break;
		}

		case 26: {
			// The result of FileActions.setWallpaper decides which toast is shown.
			if (selectedFile != null && selectedFile.getFile() != null) {
				if (FileActions.setWallpaper(this, selectedFile.getFile())) {
					Toast.makeText(PhotoGridShowActivity.this, R.string.successfully_set_as_wallpaper, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhotoGridShowActivity.this, R.string.failed_to_set_the_wallpaper, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

		case 23: {
			PhotoGridShowActivity.this.closeContextMenu();
			Intent intent=new Intent(Intent.ACTION_VIEW);  
		    intent.setClassName("com.quararex.youni","com.quararex.youni.YouNi");  
		  
		    PackageManager packageManager = getPackageManager();  
		    List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);         
		    if (apps != null && apps.size() > 0)  
		    {  
		      // Sends the long-pressed file unless it is a folder.
		      File selectList = selectedFile.getFile();
			  if(selectList != null && selectList.isDirectory()){
				  Toast.makeText(PhotoGridShowActivity.this, R.string.can_not_send_a_folder, Toast.LENGTH_SHORT)
					.show();
			  }else{
				  this.sendViaYouni(selectList);
			  }
		    }else{
			  this.promptDownloadYouni();
		    }
		  
			break;
		}
			
		case 28: {
			pasteSelected(2);
			break;
		}

		case 29: {
			pasteSelected(1);
			break;
		}

		case 27: {
			confirmDelete(false);
			break;
		}

		case 30: {
			sendSelected();
			break;
		}

		// Holds the shared lock for the whole lookup and insert so that favorites writes elsewhere
		// cannot interleave.
		case 1: {
			if (selectedFile != null) {
				try {
					AppConstants.lock.lock();
					favoritesDb.open();

					if (selectedFile != null && selectedFile.getFile().exists()) {
						Cursor cursor = favoritesDb.findFavoritesByPath(selectedFile.getFile().getAbsolutePath());
						if (cursor != null) {
							// The file is inserted only when no favorite has this path; otherwise
							// the user is told it already exists.
							if (cursor.getCount() == 0) {
								long id = favoritesDb.insertFavorite(selectedFile.getFile().getAbsolutePath());
								if (id > 0) {
									Toast.makeText(PhotoGridShowActivity.this, R.string.collection_success, Toast.LENGTH_SHORT).show();
									Cursor cursor2 = favoritesDb.queryFavorites();
									if (cursor2 != null) {
										final int count = cursor2.getCount();

										// After a successful insert, the full favorites count is
										// stored and passed to the application adapter's
										// setSpacing.
										favoritesDb.setFavoritesCount(count);

										if (FileManagerApplication.getAdapter() != null) {
											FileManagerApplication.getAdapter().setSpacing(count);
										}
										cursor2.close();
									}
								}

							} else {
								Toast.makeText(PhotoGridShowActivity.this, R.string.it_already_exists_in_your_favorites, Toast.LENGTH_SHORT).show();
							}
							cursor.close();
						}
					}

					favoritesDb.close();
				} finally {
					AppConstants.lock.unlock();
				}
			}

			break;
		}

		case 3: {
			// A new properties dialog is built on each request. The quick fields are filled here,
			// while pixelText and sizeText are left for the decode task.
			propertyDialog = new Dialog(PhotoGridShowActivity.this, R.style.NotTitleDialog);
			propertyDialog.setTitle(R.string.property);
			propertyView = getLayoutInflater().inflate(R.layout.propertylayout, null);

			propertyDialog.setContentView(propertyView);

			pixelText = (TextView) propertyView.findViewById(R.id.pixelText);
			pixelLayout = (LinearLayout) propertyView.findViewById(R.id.pixelLinearLayout);
			pixelLayout.setVisibility(View.VISIBLE);

			sizeText = (TextView) propertyView.findViewById(R.id.sizeText);
			locationText = (TextView) propertyView.findViewById(R.id.locationText);
			timeText = (TextView) propertyView.findViewById(R.id.timeText);
			readableText = (TextView) propertyView.findViewById(R.id.readableText);
			writableText = (TextView) propertyView.findViewById(R.id.writeableText);
			hiddenText = (TextView) propertyView.findViewById(R.id.hiddenText);

			closePropertyButton = (Button) propertyView.findViewById(R.id.closeProperty);
			closePropertyButton.setOnClickListener(this);
			propertyDialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			if (selectedFile.getFile() != null) {
				locationText.setText(selectedFile.getFile().getAbsolutePath());
				String s = DateUtil.formatDateTime(selectedFile.getFile().lastModified());
				timeText.setText(s);

				boolean readable = selectedFile.getFile().canRead();
				readableText.setText(readable ? R.string.yes : R.string.no);

				boolean writeable = selectedFile.getFile().canWrite();
				writableText.setText(writeable ? R.string.yes : R.string.no);

				boolean hidden = selectedFile.getFile().isHidden();
				hiddenText.setText(hidden ? R.string.yes : R.string.no);

			}

			propertyDialog.show();

			// The image is decoded on its own thread so the dialog appears without waiting.
			propertyTask = new ImageDecodeRunnable(PhotoGridShowActivity.this);
			propertyThread = new Thread(propertyTask);
			propertyThread.start();

			break;
		}

		// Paste type 2 is copy and 1 is cut, the same mapping that the bar buttons use.
		case 5: {
			pasteCurrent(2);
			break;
		}

		case 6: {
			pasteCurrent(1);
			break;
		}

		case 2: {
			break;
		}

		// The single-file delete passes true, while the bar button and the multi-select item pass
		// false.
		case 4: {
			confirmDelete(true);
			break;
		}

		case 7: {
			if (selectedFile != null && selectedFile.getFile().exists()) {
				FileActions.getInstance(this).share(selectedFile.getFile());
			}
			break;
		}
		}
		return super.onContextItemSelected(item);
	}

	void refreshList() {
		try {
			// A dialog that is already showing is not shown twice, and errors while showing are
			// ignored.
			if (loadingDialog != null) {
				if (!loadingDialog.isShowing() && !isFinishing()) {
					loadingDialog.show();
				}
			}
		} catch (Exception e) {

		}

		// Each refresh starts a new FileLoadRunnable; onRefresh dismisses the loading dialog once
		// it reports back.
		refreshTask = new FileLoadRunnable(PhotoGridShowActivity.this);
		refreshThread = new Thread(refreshTask);
		refreshThread.start();
	}

	private void confirmDelete(boolean addFav) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.are_you_sure_to_delete);
		// The flag is passed through to ActionClickListener, which carries out the delete when OK
		// is pressed.
		builder.setPositiveButton(R.string.ok, new ActionClickListener(PhotoGridShowActivity.this, addFav));
		builder.setNegativeButton(R.string.cancel, new PhotoDismissClickListener(PhotoGridShowActivity.this));
		if(!isFinishing()){
			builder.show();
		}
		
	}

	private void sendSelected() {
		List selection = photoAdapter.getSelectedItems();
		if (selection.isEmpty()) {
			Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			FileActions.getInstance(PhotoGridShowActivity.this).shareFilesOfType(selection, "image/*");
		}
	}

	private void sendViaYouni(File file) {
		try {
			final Intent sendIntent = new Intent("com.quararex.youni.newchat.send");  
			Uri uri = Uri.parse("file:///" + file.getAbsolutePath());  
			final String extension = MimeTypeMap.getExtension(file.getAbsolutePath().toLowerCase());
			String mimetype = MimeTypeMap.getInstance().getMimeType(extension);
			if(Strings.isEmpty(mimetype)){
				mimetype = "*/*";
			}
			sendIntent.setType(mimetype);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);  
			sendIntent.addFlags(0x00080000);  
			startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(PhotoGridShowActivity.this, R.string.unable_to_send_attachments_please_install_the_latest_youni_app, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private void promptDownloadYouni() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.download_youni_application);
		builder.setMessage(R.string.download_youni_application_info);
		builder.setPositiveButton(R.string.download, new DismissAndRefreshClickListener(PhotoGridShowActivity.this));
		builder.setNegativeButton(R.string.cancel, new DismissOnlyClickListener(PhotoGridShowActivity.this));
		if (!isFinishing()) {
			builder.show();
		}
	}
	
	

	private void pasteCurrent(int pasteType) {
		PhotoGridShowActivity.this.closeContextMenu();
		if (selectedFile != null && selectedFile.getFile().exists()) {
			// Stores the displayed title into the inherited currentPath before leaving.
			currentPath = titleText.getText().toString();

			ArrayList selection = new ArrayList();
			// The single file is wrapped in a new FileInfo with the generic file icon so that it
			// fits the list extra.
			selection.add(new FileInfo(selectedFile.getFile(), R.drawable.icon_file));

			Intent intent = new Intent(this, FileManagerActivity.class);
			intent.putExtra("ExtraPaste", true);
			intent.putExtra("ExtraType", pasteType);
			intent.putParcelableArrayListExtra("ExtraList", selection);

			// PhotoCategoryActivity, not this class, is passed as ExtraComponent.
			intent.putExtra("ExtraComponent", new ComponentName(PhotoGridShowActivity.this, PhotoCategoryActivity.class));
			startActivityForResult(intent, 110);
		}
	}

	private void pasteSelected(int pasteType) {
		final ArrayList list = photoAdapter.getSelectedItems();
		if (list.isEmpty()) {
			Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
		} else {

			// Selection mode ends in the adapter before the file manager opens.
			photoAdapter.endSelection();
			Intent intent = new Intent(this, FileManagerActivity.class);
			intent.putExtra("ExtraPaste", true);
			intent.putExtra("ExtraType", pasteType);
			// store selection list
			intent.putParcelableArrayListExtra("ExtraList", list);

			intent.putExtra("ExtraComponent", new ComponentName(PhotoGridShowActivity.this, PhotoCategoryActivity.class));
			startActivityForResult(intent, 105);
		}
	}

	private void compressSelected(int type) {
		PhotoGridShowActivity.this.closeContextMenu();
		Intent intent = new Intent(PhotoGridShowActivity.this, FileManagerActivity.class);
		intent.putExtra("ExtraCompress", true);
		intent.putExtra("ExtraType", type);
		// Sends the list captured by the compress button, not the adapter's current selection.
		intent.putParcelableArrayListExtra("ExtraList", pendingList);
		intent.putExtra("ExtraComponent", new ComponentName(PhotoGridShowActivity.this, PhotoCategoryActivity.class));
		startActivityForResult(intent, 105);
	}

	@Override
	public final void onRefresh() {
		// Called when a refresh finishes; it only dismisses the loading dialog when it is showing
		// and the activity is not finishing.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				if (!isFinishing()) {
					loadingDialog.dismiss();
				}
			}
		}

	}

	protected final void scrollToPosition(int position) {
		// Positions at or past the end are ignored. The lower bound is not checked.
		if (position < photoAdapter.getCount()) {
			gridView.setSelection(position);
		}
	}

	protected final void sortPhotos(int whichSortType, int whichSortId) {
		// The icon follows the sortOrder field, while the comparator uses the arguments, so
		// callers keep the two in step.
		if (sortOrder == 1) {
			sortImage.setImageResource(R.drawable.ascendingselector);
		} else if (sortOrder == 0) {
			sortImage.setImageResource(R.drawable.descendingselector);
		}
		
		sorter = new FileInfoComparator(whichSortType, whichSortId);
		// Sorts a copy of the adapter's items and hands that copy back, instead of reordering the
		// adapter's list in place.
		List photoList = new ArrayList();
		photoList.addAll(photoAdapter.getItems());
		Collections.sort(photoList, sorter);
		photoAdapter.setItems(photoList);
		Statistics.getInstance(this).reportEvent("Enter OnClick", "Sort");

	}

	@Override
	public final void onItemDeleted(FileInfo item) {
		// Delete callbacks run on the worker thread, so each one only posts a handler message: 9
		// for an item, 7 for a path, 8 for progress.
		HandlerUtil.sendMessageWithObj(handler, 9, item);

	}

	protected final void deleteSelected() {
		
		// Deletes the adapter's multi-selection on a new thread, with the progress dialog as the
		// back-key target.
		ArrayList selection = photoAdapter.getSelectedItems();
		if (selection.isEmpty()) {
			Toast.makeText(PhotoGridShowActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			deleteTask = new DeleteRunnable(selection, this, favoritesDb, app);
			deleteThread = new Thread(deleteTask);
			// Back on the dialog is routed to the running task.
			deleteDialog.setBackKeyListener(deleteTask);

			if (!isFinishing()) {
				deleteDialog.show();
			}
			// The dialog is shown before the thread starts, so early progress messages have a
			// visible target.
			deleteThread.start();
		}
		

	}

	@Override
	public final void onProgress(int progress) {
		HandlerUtil.sendMessageWithArg(handler, 8, progress);

	}

	@Override
	public final void onFileDeleted(String file) {

		HandlerUtil.sendMessageWithObj(handler, 7, file);

	}

	protected final void deleteCurrent() {
		if (selectedFile != null && selectedFile.getFile() != null) {
			// Any earlier delete task is told to refresh before it is replaced. The dialog text is
			// reset to "processing" for the single-file run.
			if (deleteTask != null) {
				deleteTask.onRefresh();
			}
			deleteText.setText(R.string.processing);
			ArrayList selection = new ArrayList();
			selection.add(selectedFile);
			deleteTask = new DeleteRunnable(selection, this, favoritesDb, app);
			deleteDialog.setBackKeyListener(deleteTask);

			
			if (!isFinishing()) {
				deleteDialog.show();
			}
			deleteThread = new Thread(deleteTask);
			deleteThread.start();
		}
		
	}


}
