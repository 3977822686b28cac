/*
 * Searches storage for files matching a typed query and lists the hits, so they can be opened,
 * picked, or cut, copied, deleted, sent, compressed or added to favorites. search() builds a
 * CategorySearch over searchRoot. Its callbacks, and those of the delete task, post numbered
 * messages to handler, which then updates the FileAdapter list. A click or long click stores the
 * row in selectedItem, which single-item context-menu actions then use. Checked rows drive the
 * bottom bar's bulk actions. Once a search has finished, thumbnails are requested for image and
 * APK rows in view. When started for GET_CONTENT or PICK, a tapped file becomes the activity
 * result, optionally after CropImageActivity.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileAdapter;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.CategorySearch;
import com.mirovik.star.filemanager.task.DeleteCallback;
import com.mirovik.star.filemanager.task.DeleteRunnable;
import com.mirovik.star.filemanager.task.FileActions;
import com.mirovik.star.filemanager.task.SearchListener;
import com.mirovik.star.filemanager.task.StatusListener;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.ui.BarButton;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainSearchActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SearchListener, StatusListener,
		DeleteCallback {

	/**
	 * Set when launched with GET_CONTENT or PICK; a tapped file is then returned as the result
	 * instead of opened, folders are refused, and no list context menu is built.
	 */
	private boolean pickMode;
	/**
	 * Read from the "ExtraFilterType" extra (0 when absent) or set by setFilterType, and handed to
	 * each new CategorySearch.
	 */
	private int filterType;
	/**
	 * In pick mode, the launching intent's extras, copied together with cropBundle into the
	 * CropImageActivity intent.
	 */
	protected Bundle extras;
	/**
	 * Non-null only when a "crop" extra was given; it routes a picked file through
	 * CropImageActivity, and the value "circle" adds circleCrop=true.
	 */
	protected Bundle cropBundle;
	FileManagerApplication application;

	/**
	 * Set by onScrollStateChanged; while true, onScroll posts no thumbnail requests.
	 */
	protected boolean scrollIdle;
	/**
	 * Last window reported by onScroll, reused by onScrollStateChanged when scrolling stops.
	 */
	protected int firstVisibleItem;
	protected int visibleItemCount;

	// 搜索结果界面的控件
	private ListView listView;
	TextView searchResultsText;
	protected FileAdapter adapter;
	TextView sizeText;
	private TextView locationText;
	private TextView timeText;
	private TextView readableText;
	private TextView writeableText;
	private TextView hiddenText;
	TextView deleteText;

	// 删除进度条
	private View deleteProgressView;
	/**
	 * One dialog reused for every delete; its content is deleteProgressView, holding deleteText
	 * and closeDeleteButton.
	 */
	BackAwareDialog deleteDialog;

	/**
	 * The current search or null; replaced on each new query and cleared by stopSearch.
	 */
	CategorySearch searchTask;
	/**
	 * Starts as primary external storage and becomes /mnt when a second writable card is found in
	 * onCreate.
	 */
	private File searchRoot;
	/**
	 * Set by item click and long click; the context menu, properties, extract, favorite, send and
	 * single delete all act on it.
	 */
	FileInfo selectedItem;

	private int screenHeight;
	private int screenWidth;
	/**
	 * True when the screen is at least 576 pixels wide; only narrow screens show the bottom bar's
	 * scroll arrows.
	 */
	private boolean wideScreen = false;
	// 底部按钮布局的宽度和 位置设定
	private LinearLayout.LayoutParams bottomBarParams;
	// 文件按钮操作栏
	private HorizontalScrollView bottomBar;
	private RadioGroup bottomRadioGroup;
	// 底部栏左右滚动的提示图标
	private ImageView scrollLeftImage;
	private ImageView scrollRightImage;
	private BarButton cancelBarButton;
	private BarButton deleteBarButton;
	private BarButton copyBarButton;
	private BarButton cutBarButton;
	private BarButton sendBarButton;
	private BarButton selectAllBarButton;
	private BarButton compressBarButton;
	private BarButton favoritesBarButton;

	// 线程操作数据库相关
	private DeleteRunnable operationTask;
	private Thread deleteThread;
	ProgressDialog processingDialog;
	private SearchCompletionTask favoritesTask;

	FileDatabase database;
	// 属性
	private View propertyView;
	private Dialog propertyDialog;
	private Button closePropertyButton;
	private FolderSizeTask propertyTask;
	private Thread propertyThread;
	// 删除进度中的取消按钮
	private Button closeDeleteButton;

	private ArrayList pendingList;

	// 压缩和解压缩临时存放文件列表
	ArrayList compressList;

	/**
	 * False from the start of search until onFinish; thumbnail requests are posted only while it
	 * is true.
	 */
	private boolean canLoadMore;
	/**
	 * Receives message codes: 1 result, 3 open a tapped file, 4 image thumbnail, 5 APK info, 7
	 * file deleted, 8 progress, 9 item deleted, 10 search finished, 11 search started, 16 visible
	 * range.
	 */
	Handler handler = new MainSearchHandler(this);

	/**
	 * The activity is the Context that Formatter.formatFileSize needs to pick localized size
	 * units.
	 */
	static String formatSize(MainSearchActivity activity, long size) {
		return Formatter.formatFileSize(activity, size);
	}

	// 为可见范围内还没有图标的图片和安装包发送加载消息
	static void loadVisibleThumbnails(MainSearchActivity activity, int first, int count) {
		// Clamps the range to the adapter: first 10, count 8 and 15 items give end 18 and last 15,
		// so positions 10 to 14 are checked.
		int end = first + count;
		int last = end > activity.adapter.getCount() ? activity.adapter.getCount() : end;
		for (int position = first; position < last; position++) {
			FileInfo item = (FileInfo) activity.adapter.getItem(position);
			// Only rows with a file and no icon yet are queued, so rows that already have a
			// thumbnail are not decoded again.
			if (item != null && item.getFile() != null && item.getIcon() == null) {
				// Image rows are recognised by their default icon resource and sent as message 4
				// with position and item; APK rows go as message 5.
				if (item.getIndex() == R.drawable.icon_bmp
						|| item.getIndex() == R.drawable.icon_gif
						|| item.getIndex() == R.drawable.icon_jpg
						|| item.getIndex() == R.drawable.icon_png) {
					HandlerUtil.sendMessageWithArgAndObj(activity.handler, 4, position, item);
				} else if (item.getIndex() == R.drawable.icon_apk && !item.isLoadFailed()) {
					// APKs already marked failed are skipped, so an archive that failed to load
					// is not retried.
					HandlerUtil.sendMessageWithArgAndObj(activity.handler, 5, position, item);
				}
			}
		}
	}

	// 按缩略图尺寸缩小采样后解码图片作为图标
	static void loadImageThumbnail(MainSearchActivity activity, int position, FileInfo info) {
		// Decodes twice: first bounds only, to read the image size, then a real decode at a
		// reduced sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 16;
		try {
			// With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
			// allocating pixels; they are zeroed first, so an unreadable file leaves both ratios
			// at 0 and the sample size at 1.
			options.inJustDecodeBounds = true;
			options.outWidth = 0;
			options.outHeight = 0;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(info.getFile().getAbsolutePath(), options);
			// Ratios round up: if thumbWidth and thumbHeight were 60, a 1000x800 image would give
			// 17 and 14, and the larger, 17, becomes the sample size.
			int widthRatio = (int) Math.ceil((float) options.outWidth / AppConstants.thumbWidth);
			int heightRatio = (int) Math.ceil((float) options.outHeight / AppConstants.thumbHeight);
			// Shrinks only when both sides exceed the box; with the same box, a 200x50 image gives
			// ratios 4 and 1 and is decoded at full size.
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					options.inSampleSize = widthRatio;
				} else {
					options.inSampleSize = heightRatio;
				}
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(info.getFile().getAbsolutePath(), options);
			// A null bitmap or any exception leaves the row without an icon, so
			// loadVisibleThumbnails queues it again on the next pass.
			if (bitmap != null) {
				info.setIcon(new BitmapDrawable(bitmap));
				activity.adapter.replaceItem(position, info);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsearchlayout);
		// The adapter is made before the pick-mode check so that setShowCheckboxes can act on it.
		adapter = new FileAdapter(MainSearchActivity.this);
		listView = (ListView) findViewById(R.id.listview);

		String action = getIntent().getAction();
		// In pick mode checkboxes are hidden, so rows cannot be checked for the bulk bar.
		if (Intent.ACTION_GET_CONTENT.equals(action)
				|| Intent.ACTION_PICK.equals(action)) {
			extras = getIntent().getExtras();
			String crop = extras != null ? extras.getString("crop") : null;
			if (crop != null) {
				cropBundle = new Bundle();
				if (crop.equals("circle")) {
					cropBundle.putString("circleCrop", "true");
				}
			}
			pickMode = true;
			adapter.setShowCheckboxes(false);
			// 将上下文菜单从ListView上移除
			unregisterForContextMenu(listView);
		}

		Intent intent = this.getIntent();
		filterType = intent.getIntExtra("ExtraFilterType", 0);
		application = (FileManagerApplication) getApplication();

		// 获取屏幕的高宽
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// 576 pixels wide or more counts as wide; narrower screens get left and right hint arrows
		// on the scrolling bottom bar.
		if (screenWidth >= 576) {
			wideScreen = true;
		}
		// 初始化删除Dialog
		deleteDialog = new BackAwareDialog(MainSearchActivity.this,
				R.style.NotTitleDialog);
		processingDialog = new ProgressDialog(MainSearchActivity.this);
		processingDialog.setMessage(getString(R.string.processing));
		database = new FileDatabase(MainSearchActivity.this);
		deleteProgressView = getLayoutInflater().inflate(
				R.layout.deleteprogresslayout, null);
		deleteText = (TextView) this.deleteProgressView
				.findViewById(R.id.deleteText);
		closeDeleteButton = (Button) this.deleteProgressView
				.findViewById(R.id.closeDeleteButton);
		closeDeleteButton.setOnClickListener(this);
		deleteDialog.setContentView(deleteProgressView);
		// Makes the delete progress dialog span the full screen width.
		deleteDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 载入文件按钮的栏
		bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomRadioGroup);
		scrollLeftImage = (ImageView) findViewById(R.id.scrollLeftImage);
		scrollRightImage = (ImageView) findViewById(R.id.scrollRightImage);
		// One LayoutParams object is shared by every show and hide of the bar; only its
		// bottomMargin changes, leaving room for the bar or giving the list the whole height.
		bottomBarParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bottomBar = (HorizontalScrollView) findViewById(R.id.bottomBar);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		adapter.lock();
		listView.setAdapter(adapter);

		// 注册上下文到列表上
		registerForContextMenu(listView);
		adapter.setListener(this);
		pendingList = new ArrayList();
		compressList = new ArrayList();
		// 默认在外部存储中查找
		searchRoot = Environment.getExternalStorageDirectory();
		// 是否有sd卡2
		File sdcard2 = new File("/mnt/sdcard2");
		// A writable second card or internal card widens the search to everything under /mnt,
		// which takes in that volume as well.
		if (sdcard2.exists() && sdcard2.canWrite()) {
			searchRoot = new File("/mnt");
		}
		File internalSdcard = new File("/mnt/internal_sd");
		if (internalSdcard.exists() && internalSdcard.canWrite()) {
			searchRoot = new File("/mnt");
		}
		searchResultsText = (TextView) findViewById(R.id.searchResultsText);

		// 初始化bottomBar的控件
		cancelBarButton = (BarButton) findViewById(R.id.cancelBarButton);
		deleteBarButton = (BarButton) findViewById(R.id.delectBarButton);
		copyBarButton = (BarButton) findViewById(R.id.copyBarButton);
		cutBarButton = (BarButton) findViewById(R.id.cutBarButton);
		sendBarButton = (BarButton) findViewById(R.id.sendBarButton);
		selectAllBarButton = (BarButton) findViewById(R.id.selectAllBarButton);
		favoritesBarButton = (BarButton) findViewById(R.id.favoritesBarButton);
		compressBarButton = (BarButton) findViewById(R.id.compressBarButton);
		// 注册压缩的上下文菜单
		compressBarButton
				.setOnCreateContextMenuListener(new ContextMenuCreator(this));
		// 调用的监听函数
		cancelBarButton.setOnClickListener(this);
		deleteBarButton.setOnClickListener(this);
		copyBarButton.setOnClickListener(this);
		cutBarButton.setOnClickListener(this);
		sendBarButton.setOnClickListener(this);
		selectAllBarButton.setOnClickListener(this);
		compressBarButton.setOnClickListener(this);
		favoritesBarButton.setOnClickListener(this);
	}

	@Override
	public final void onSearchStart() {
		// Posts to the handler instead of touching views, so start handling runs on the handler's
		// thread.
		HandlerUtil.sendEmptyMessage(handler, 11);
	}

	public final void setFilterType(int type) {
		this.filterType = type;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 文件搜索的控件监听搜索的文本
		case R.id.searchEdit:
			if (bottomBar.getVisibility() == View.VISIBLE) {
				hideBottomBar();
			}
			break;
		// bottomBar的一些按钮
		case R.id.cutBarButton:
			// Cut is type 1 and copy is type 2, forwarded to FileManagerActivity as ExtraType.
			pasteChecked(1);
			break;
		case R.id.copyBarButton:
			pasteChecked(2);
			break;
		case R.id.delectBarButton:
			confirmDelete(false);
			break;
		case R.id.sendBarButton:
			List sendFileList = adapter.getCheckedFiles();
			// With nothing checked it toasts and returns before hideBottomBar, so the bar and the
			// selection stay.
			if (sendFileList.isEmpty()) {
				Toast.makeText(this, R.string.the_selected_folder_does_not_file,
						Toast.LENGTH_SHORT).show();
				return;
			}
			FileActions actionUtil = FileActions
					.getInstance(MainSearchActivity.this);
			actionUtil.shareFiles(sendFileList);
			hideBottomBar();
			break;
		// 删除进度对话框的按钮
		case R.id.closeDeleteButton:
			// The running delete task is told through onRefresh before the dialog closes; the bar
			// is hidden in either case.
			if (operationTask != null) {
				operationTask.onRefresh();
			}
			if (!isFinishing()) {
				deleteDialog.dismiss();
			}
			hideBottomBar();
			break;
		case R.id.favoritesBarButton:
			if (!isFinishing()) {
				processingDialog.show();
			}
			// A previous favorites task is cancelled before its replacement starts on a new
			// thread; processingDialog is shown first.
			if (favoritesTask != null) {
				favoritesTask.cancel();
			}
			favoritesTask = new SearchCompletionTask(MainSearchActivity.this);
			new Thread(favoritesTask).start();
			break;
		// 压缩和解压缩的上下文菜单
		case R.id.compressBarButton:
			// Captures the checked files before the menu opens; the menu's cancel item clears this
			// list, while compress reads the checked files again.
			compressList = adapter.getCheckedFiles();
			compressBarButton.showContextMenu();
			break;
		case R.id.selectAllBarButton:
			adapter.selectAll();
			break;
		// 取消底部栏
		case R.id.cancelBarButton:
			// Same steps as hideBottomBar, plus detaching the bar's touch listener that onToggle
			// attached.
			bottomBarParams.bottomMargin = 0;
			listView.setLayoutParams(bottomBarParams);
			bottomBar.setVisibility(View.GONE);
			adapter.deselectAll();
			bottomBar.setOnTouchListener(null);
			scrollLeftImage.setVisibility(View.GONE);
			scrollRightImage.setVisibility(View.GONE);
			break;
		// 关闭属性对话框的按钮
		case R.id.closeProperty:
			if (propertyDialog != null) {
				// Closing the properties dialog also cancels the folder-size task it started.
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		// 当bottomBar没有显示时才创建上下文菜单
		if (bottomBar.getVisibility() == View.GONE && !pickMode) {
			// 如果没有选中文件
			if (selectedItem == null || selectedItem.getFile() == null) {
				return;
			}
			menu.setHeaderTitle(R.string.contextmenu);
			menu.add(ContextMenu.NONE, 4, 0, R.string.delete);
			menu.add(ContextMenu.NONE, 6, 0, R.string.cut);
			menu.add(ContextMenu.NONE, 5, 0, R.string.copy);
			// Archives are found by lowercase extension, so "Backup.ZIP" becomes "backup.zip" and
			// gets the Extract item; item 2 (cancel) has no case in onContextItemSelected and just
			// closes the menu.
			String filename = selectedItem.getFile().getName().toLowerCase();
			boolean isArchive = false;
			if (!Strings.isEmpty(filename)) {
				isArchive = filename.endsWith(".apk")
						|| filename.endsWith(".jar")
						|| filename.endsWith(".zip")
						|| filename.endsWith(".gz")
						|| filename.endsWith(".tar")
						|| filename.endsWith(".bz2");
			}
			if (isArchive) {
				// It's an archive, so we may extract it.
				menu.add(ContextMenu.NONE, 8, 0, R.string.extract);
			}
			menu.add(ContextMenu.NONE, 7, 0, R.string.send);
			menu.add(ContextMenu.NONE, 1, 0, R.string.collection);
			menu.add(ContextMenu.NONE, 3, 0, R.string.property);
			menu.add(ContextMenu.NONE, 2, 0, R.string.cancel);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids match onCreateContextMenu; ids 10 to 14 come from the compress menu and map to
		// compress types 1 to 5, while 15 discards compressList.
		switch (item.getItemId()) {
		case 6:
			pasteSelected(1);
			break;
		case 5:
			pasteSelected(2);
			break;
		case 4:
			// true means delete only selectedItem, whereas the bar's delete passes false, for the
			// checked rows.
			confirmDelete(true);
			break;
		// 弹出属性对话框
		case 3:
			// The properties dialog is rebuilt on each open. Every text view except sizeText is
			// filled from selectedItem, and a FolderSizeTask is then started on its own thread.
			propertyDialog = new Dialog(MainSearchActivity.this);
			propertyDialog.setTitle(R.string.property);
			propertyView = getLayoutInflater().inflate(
					R.layout.propertylayout, null);
			propertyDialog.setContentView(propertyView);
			sizeText = (TextView) propertyView.findViewById(R.id.sizeText);
			locationText = (TextView) propertyView
					.findViewById(R.id.locationText);
			timeText = (TextView) propertyView.findViewById(R.id.timeText);
			readableText = (TextView) propertyView
					.findViewById(R.id.readableText);
			writeableText = (TextView) propertyView
					.findViewById(R.id.writeableText);
			hiddenText = (TextView) propertyView.findViewById(R.id.hiddenText);
			closePropertyButton = (Button) propertyView
					.findViewById(R.id.closeProperty);
			closePropertyButton.setOnClickListener(this);
			propertyDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			if (selectedItem != null && selectedItem.getFile() != null) {
				locationText.setText(selectedItem.getFile().getAbsolutePath());
				timeText.setText(DateUtil.formatDateTime(selectedItem.getFile()
						.lastModified()));
				readableText.setText(selectedItem.getFile().canRead() ? R.string.yes
						: R.string.no);
				writeableText.setText(selectedItem.getFile().canWrite() ? R.string.yes
						: R.string.no);
				hiddenText.setText(selectedItem.getFile().isHidden() ? R.string.yes
						: R.string.no);
			}
			if (!isFinishing()) {
				propertyDialog.show();
			}
			propertyTask = new FolderSizeTask(MainSearchActivity.this);
			propertyThread = new Thread(propertyTask);
			propertyThread.start();
			break;
		case 8:
			hideBottomBar();
			// 转到FileManagerActivity的时候会执行解压缩功能
			Intent intent = new Intent(this, FileManagerActivity.class);
			intent.putExtra("ExtraExtract", true);
			intent.putExtra("ExtraFile", selectedItem);
			startActivityForResult(intent, 105);
			break;
		// 压缩的上下文菜单
		case 10:
			compress(1);
			break;
		case 11:
			compress(2);
			break;
		case 12:
			compress(3);
			break;
		case 13:
			compress(4);
			break;
		case 14:
			compress(5);
			break;
		case 15:
			compressList.clear();
			hideBottomBar();
			break;
		case 7:
			if (selectedItem == null || selectedItem.getFile() == null) {
				break;
			}
			FileActions actionUtils = FileActions
					.getInstance(MainSearchActivity.this);
			actionUtils.share(selectedItem.getFile());
			break;
		case 1:
			if (selectedItem == null) {
				break;
			}
			// The shared AppConstants.lock is held from open to close, and finally releases it
			// even if a database call throws.
			try {
				AppConstants.lock.lock();
				database.open();
				FileInfo file = selectedItem;
				if (file != null) {
					// Define cursor from file query.
					Cursor cursor = database.findFavoritesByPath(file.getFile()
							.getAbsolutePath());
					if (cursor != null) {
						// 收藏中还没有时才加入
						if (cursor.getCount() == 0) {
							if (database.insertFavorite(file.getFile()
									.getAbsolutePath()) > 0) {

								Toast.makeText(MainSearchActivity.this,
										R.string.collection_success,
										Toast.LENGTH_SHORT).show();
								Cursor favoritesCursor = database.queryFavorites();
								if (favoritesCursor != null) {
									int favoritesCountValue = favoritesCursor
											.getCount();
									database.setFavoritesCount(favoritesCountValue);
									if (FileManagerApplication.getAdapter() != null) {
										FileManagerApplication.getAdapter()
												.setSpacing(
														favoritesCountValue);
									}
									favoritesCursor.close();
								}

							}
						} else {
							Toast.makeText(MainSearchActivity.this,
									R.string.it_already_exists_in_your_favorites,
									Toast.LENGTH_SHORT).show();
						}
						cursor.close();
					}
				}
				database.close();
			} finally {
				AppConstants.lock.unlock();
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter and empties the lists; the fields are nulled after this point.
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
			this.adapter = null;
		}
		if (compressList != null) {
			compressList.clear();
			compressList = null;
		}
		if (pendingList != null) {
			pendingList.clear();
			pendingList = null;
		}
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Stopping the search drops queued results, so the list does not grow between reading this
		// position and acting on it.
		stopSearch();
		// 获得当前位置上的文件信息
		selectedItem = (FileInfo) adapter.getItem(position);

		if (selectedItem == null) {
			return;
		} else if (selectedItem.getFile().isDirectory()) {
			if (!pickMode) {
				// Browse to searched directory
				Intent intent = new Intent(MainSearchActivity.this,
						FileManagerActivity.class);
				intent.putExtra("ExtraOpenFile", true);
				intent.setData(Uri.fromFile(selectedItem.getFile()));
				// 转到UI界面显示
				startActivityForResult(intent, 102);
			} else {
				// We can't yet return folders the way that we can files
				Toast.makeText(MainSearchActivity.this,
						R.string.does_not_support_getting_folder,
						Toast.LENGTH_SHORT).show();
			}
			return;
		} else if (pickMode) {
			// 以某种方式取得是一个文件
			File theFile = selectedItem.getFile();
			if (theFile != null) {
				try {
					Uri uri = Uri.fromFile(theFile);
					Intent intent = new Intent();
					// The result's MIME type is looked up from the file's extension.
					intent.setDataAndType(
							uri,
							MimeTypeMap.getInstance().getMimeType(
									MimeTypeMap
											.getExtension(selectedItem.getFile()
													.getAbsolutePath())));
					// When embedded in a parent activity, the result and finish go to the parent
					// so the original caller gets them; the crop path instead waits for request
					// 112 in onActivityResult.
					if (getParent() != null) {
						if (cropBundle != null) {
							intent = new Intent();
							intent.setData(uri);
							intent.setClass(this, CropImageActivity.class);
							intent.putExtras(cropBundle);
							intent.putExtras(extras);
							startActivityForResult(intent, 112);
						} else {
							getParent().setResult(Activity.RESULT_OK, intent);
							getParent().finish();
						}
					} else {
						if (cropBundle != null) {
							intent = new Intent();
							intent.setData(uri);
							intent.setClass(this, CropImageActivity.class);
							intent.putExtras(cropBundle);
							intent.putExtras(extras);
							startActivityForResult(intent, 112);
						} else {
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				} catch (Exception e) {
				}
			}
		} else {
			// 通过Handler转发打开文件
			HandlerUtil.sendMessageWithObj(handler, 3,
					selectedItem.getFile());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Records the row and returns false, so the long press is not consumed and the list's
		// context menu still opens with selectedItem already set.
		stopSearch();
		selectedItem = (FileInfo) adapter.getItem(position);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当点击回退按钮的时候的处理。。
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bottomBar.getVisibility() == View.VISIBLE) {
				adapter.deselectAll();
				bottomBarParams.bottomMargin = 0;
				listView.setLayoutParams(bottomBarParams);
				bottomBar.setVisibility(View.GONE);
				return true;
			}
			if (searchTask != null) {
				// 取消搜索
				searchTask.cancel();
			}
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 屏蔽搜索键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// The last test means visibleItemCount is 0 or less; with scrollIdle false, first 0 and
		// count 8, message 16 is posted with 0 and 8.
		if (scrollIdle || firstVisibleItem != 0
				|| firstVisibleItem + visibleItemCount <= firstVisibleItem) {
			return;
		}
		if (canLoadMore && AppConstants.showThumbnails) {
			HandlerUtil.sendMessageWithArgs(handler, 16, firstVisibleItem,
					visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollIdle = true;
		// Thumbnails are requested only when scrolling has stopped, something is visible and the
		// search has finished. Any other state drops pending thumbnail messages of code 16.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount > firstVisibleItem
				&& canLoadMore && AppConstants.showThumbnails) {
			HandlerUtil.sendMessageWithArgs(handler, 16, firstVisibleItem,
					visibleItemCount);
		} else {
			handler.removeMessages(16);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 不是宽屏则调用显示的剪头
		if (event.getAction() == MotionEvent.ACTION_UP && !wideScreen) {
			// Each finger lift pages the bar one screen to the right; returning false leaves the
			// touch for the scroll view too.
			boolean canGo = bottomBar.pageScroll(View.FOCUS_RIGHT);
			if (canGo) {
				scrollRightImage.setVisibility(View.VISIBLE);
				scrollLeftImage.setVisibility(View.GONE);
			} else {
				scrollRightImage.setVisibility(View.GONE);
				scrollLeftImage.setVisibility(View.VISIBLE);
			}
		}
		return false;
	}

	public final void loadAppInfo(int position, FileInfo info) {
		// Reads the archive's manifest, then builds an AssetManager by reflection with
		// addAssetPath pointing at the APK, so the APK's own icon and label ids can be resolved.
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(info.getFile()
				.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		try {
			String path = info.getFile().getAbsolutePath();
			Class<?> assetClass = Class.forName("android.content.res.AssetManager");
			Object assertObject = assetClass.getConstructor(new Class[] {})
					.newInstance(new Object[] {});
			Method assertMethod = assetClass.getDeclaredMethod("addAssetPath",
					new Class[] { String.class });
			assertMethod.invoke(assertObject, new Object[] { path });
			Class<Resources> resourcesClass = Resources.class;
			Resources r = getResources();
			// The Resources object takes the current display metrics and configuration, so the
			// icon is loaded for this screen's density and locale.
			Constructor<Resources> resourceConstructor = resourcesClass
					.getConstructor(new Class[] {
							assertObject.getClass(),
							r.getDisplayMetrics().getClass(),
							r.getConfiguration().getClass() });
			Resources resources = resourceConstructor
					.newInstance(new Object[] { assertObject,
							r.getDisplayMetrics(), r.getConfiguration() });
			if (info != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				info.setIcon(resources.getDrawable(appInfo.icon));
				info.setTitle(resources.getString(appInfo.labelRes));
				// The row reuses its fields: description holds the package name, type the
				// versionCode, and label the versionName.
				info.setDescription(appInfo.packageName);
				info.setType(packageInfo.versionCode);
				info.setLabel(packageInfo.versionName);
				adapter.replaceItem(position, info);
			} else {
				info.markLoadFailed();
				adapter.replaceItem(position, info);
			}
		} catch (Exception e) {
			// Any failure, including missing package info, marks the item failed so that
			// loadVisibleThumbnails stops queuing it on every scroll.
			info.markLoadFailed();
			adapter.replaceItem(position, info);
		}
	}

	@Override
	public final void onItemDeleted(FileInfo item) {
		// Posts the deleted item as message 9 rather than changing the list here.
		HandlerUtil.sendMessageWithObj(handler, 9, item);
	}

	// 文件搜索的入口
	public final void search(CharSequence search) {
		// Keeps thumbnails off while results are still arriving; onFinish turns them back on.
		canLoadMore = false;
		String text = search.toString();
		// An empty query cancels and clears but keeps searchTask set, so the next non-empty query
		// takes the replacement branch.
		if (!Strings.isEmpty(text)) {
			// Without an available card nothing happens and the list keeps its current content.
			if (StorageUtils.isSdcardAvailable()) {
				if (searchTask == null) {
					handler.removeMessages(1);
					adapter.clearItems();
					searchTask = new CategorySearch(MainSearchActivity.this,
							text, searchRoot, this, filterType);
					searchResultsText.setVisibility(View.GONE);
				} else {
					// 移除已经在队列中存在的消息
					handler.removeMessages(1);
					searchTask.cancel();
					handler.removeMessages(1);
					searchTask = null;
					adapter.clearItems();
					searchTask = new CategorySearch(MainSearchActivity.this,
							text, searchRoot, this, filterType);
					searchResultsText.setVisibility(View.GONE);
				}
			}
		} else {
			if (searchTask != null) {
				searchTask.cancel();
			}
			handler.removeMessages(1);
			adapter.clearItems();
		}
	}

	// 当搜索完毕时调用
	@Override
	public final void onFinish() {
		// Enables thumbnail requests and posts message 10 with argument 1.
		canLoadMore = true;
		HandlerUtil.sendMessageWithArg(handler, 10, 1);
	}

	@Override
	public final void onToggle(boolean isShow) {
		if (isShow) {
			// The list's bottom margin becomes the bar's declared height, so a 60 pixel bar leaves
			// a 60 pixel margin and the last rows stay visible.
			bottomBarParams.bottomMargin = bottomBar.getLayoutParams().height;
			listView.setLayoutParams(bottomBarParams);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setOnTouchListener(this);
			// for the narrow layout
			if (!wideScreen) {
				scrollRightImage.setVisibility(View.VISIBLE);
				scrollLeftImage.setVisibility(View.GONE);
			}
		} else {
			bottomBarParams.bottomMargin = 0;
			listView.setLayoutParams(bottomBarParams);
			bottomBar.setVisibility(View.GONE);
			bottomBar.setOnTouchListener(null);
			if (!wideScreen) {
				scrollRightImage.setVisibility(View.GONE);
				scrollLeftImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onProgress(int progress) {
		// Progress is posted as message 8 with the value in the first argument.
		HandlerUtil.sendMessageWithArg(handler, 8, progress);
	}

	@Override
	public final void onReset() {
		// Stops this search and, when hosted by FileManagerActivity, lets the parent reset its
		// search state.
		stopSearch();
		if (getParent() != null
				&& getParent() instanceof FileManagerActivity) {
			FileManagerActivity mainActivity = (FileManagerActivity) getParent();
			mainActivity.onSearchReset();
		}
	}

	@Override
	public final void onResult(FileInfo srcFile) {
		// Each result is posted as message 1; search and stopSearch remove exactly this code to
		// drop stale results.
		HandlerUtil.sendMessageWithObj(handler, 1, srcFile);
	}

	@Override
	public final void onFileDeleted(String path) {
		// The deleted path is posted as message 7.
		HandlerUtil.sendMessageWithObj(handler, 7, path);
	}

	// 删除操作的方法
	private void confirmDelete(boolean multiData) {
		// The positive button gets multiData: true for the context-menu item alone, false for the
		// bar's checked rows. The dialog is not shown once the activity is finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainSearchActivity.this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.are_you_sure_to_delete);
		builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this,
				multiData));
		builder.setNegativeButton(R.string.cancel, new DismissClickListener(
				this));
		if (!isFinishing()) {
			builder.show();
		}
	}

	// 拷贝或者剪切操作的方法
	private void pasteSelected(int copyType) {
		// Wraps the single selected item in a list so FileManagerActivity receives the same
		// ExtraList shape as for checked rows.
		closeContextMenu();
		if (selectedItem == null || selectedItem.getFile() == null) {
			return;
		}
		List fileList = new ArrayList();
		fileList.add(selectedItem);
		hideBottomBar();

		// 将文件发给FilemanagerActivity类的调用
		Intent intent = new Intent(MainSearchActivity.this,
				FileManagerActivity.class);
		intent.putExtra("ExtraPaste", true);
		intent.putExtra("ExtraType", copyType);
		intent.putParcelableArrayListExtra("ExtraList", (ArrayList) fileList);
		startActivityForResult(intent, 105);
	}

	private void pasteChecked(int copyType) {
		// The bar stays open when nothing is checked; otherwise it is hidden before
		// FileManagerActivity starts under request 105.
		List fileList = adapter.getCheckedFiles();
		if (fileList.isEmpty()) {
			Toast.makeText(MainSearchActivity.this, R.string.list_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			hideBottomBar();
			Intent intent = new Intent(MainSearchActivity.this,
					FileManagerActivity.class);
			intent.putExtra("ExtraPaste", true);
			intent.putExtra("ExtraType", copyType);
			intent.putParcelableArrayListExtra("ExtraList", (ArrayList) fileList);
			startActivityForResult(intent, 105);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only an OK crop result is passed back to the caller, through the parent when there is
		// one; a cancelled crop leaves this screen open.
		if (requestCode == 112) {
			if (resultCode == Activity.RESULT_OK) {
				if (getParent() != null) {
					getParent().setResult(resultCode, data);
					getParent().finish();
				} else {
					setResult(resultCode, data);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void hideBottomBar() {
		// Clears all checks and gives the list back the full height by zeroing the shared margin.
		adapter.deselectAll();
		bottomBarParams.bottomMargin = 0;
		listView.setLayoutParams(bottomBarParams);
		bottomBar.setVisibility(View.GONE);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

	private void stopSearch() {
		if (searchTask != null) {
			// Removing message 1 around cancel drops any result queued in between; the parent's
			// search icon is then hidden.
			handler.removeMessages(1);
			searchTask.cancel();
			handler.removeMessages(1);
			// 如果该标签是当前屏幕上标签隐藏搜索图标
			if (getParent() != null
					&& getParent() instanceof FileManagerActivity) {
				FileManagerActivity mainActivity = (FileManagerActivity) getParent();
				mainActivity.getSearchIcon().setVisibility(View.GONE);
			} else if (getParent() != null
					&& getParent() instanceof PickFileManagerActivity) {
				PickFileManagerActivity pickMainActivity = (PickFileManagerActivity) getParent();
				pickMainActivity.getSearchIcon().setVisibility(View.GONE);
			}
			// 如果搜索已经结束并没有找到结果，显示无结果试图
			if (adapter.getCount() == 0 && searchTask != null
					&& searchTask.isFinished()) {
				searchResultsText.setVisibility(View.VISIBLE);
			} else {
				searchResultsText.setVisibility(View.GONE);
			}
			// Nulling the task lets the next search() create a new one without a cancel.
			searchTask = null;
		}
	}

	public final boolean isSearchDone() {
		// No task counts as done.
		boolean isFinished = true;
		if (searchTask != null) {
			isFinished = searchTask.isFinished();
		}
		return isFinished;
	}

	/**
	 * Unlike stopSearch, keeps the searchTask reference and only optionally clears the list.
	 */
	public final boolean cancelSearch(boolean clearAdapter) {
		boolean searching = false;
		if (searchTask != null) {
			searchTask.cancel();
		}
		if (clearAdapter) {
			adapter.clearItems();
		}
		return searching;
	}

	protected final void showSdcardWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainSearchActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.sdcard);
		builder.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		// The OK button is given a NoOpClickListener.
		builder.setPositiveButton(android.R.string.ok, new NoOpClickListener(
				this));
		if (!isFinishing()) {
			builder.show();
		}
	}

	protected final void startDelete() {
		if (selectedItem != null && selectedItem.getFile() != null) {
			// Any earlier task gets onRefresh before being replaced, and deleteText is reset to
			// "processing" for the new run.
			if (operationTask != null) {
				operationTask.onRefresh();
			}
			deleteText.setText(R.string.processing);
			ArrayList fileList = new ArrayList();
			fileList.add(selectedItem);
			operationTask = new DeleteRunnable(fileList, MainSearchActivity.this,
					database, application);
			// A back press inside the dialog goes to the new task; the thread starts only after
			// the dialog is shown.
			deleteDialog.setBackKeyListener(operationTask);
			if (!isFinishing()) {
				deleteDialog.show();
			}
			deleteThread = new Thread(operationTask);
			deleteThread.start();
		}
		hideBottomBar();
	}

	protected final void startOperationOnAll() {
		// Deletes every checked row in one DeleteRunnable; with none checked it toasts, and the
		// bar is hidden in both cases.
		ArrayList fileList = adapter.getCheckedFiles();
		if (fileList.isEmpty()) {
			Toast.makeText(MainSearchActivity.this, R.string.list_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			operationTask = new DeleteRunnable(fileList,
					MainSearchActivity.this, database, application);
			deleteThread = new Thread(operationTask);
			deleteDialog.setBackKeyListener(operationTask);
			if (!isFinishing()) {
				deleteDialog.show();
			}
			deleteThread.start();
		}
		hideBottomBar();
	}

	// 压缩的方法
	private void compress(int compressType) {
		// Compress types 1 to 5 come from menu ids 10 to 14 and are sent as ExtraType with
		// ExtraCompress, under request 105.
		closeContextMenu();
		List fileList = adapter.getCheckedFiles();
		if (fileList.isEmpty()) {
			Toast.makeText(MainSearchActivity.this, R.string.list_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			hideBottomBar();
			Intent intent = new Intent(MainSearchActivity.this,
					FileManagerActivity.class);
			intent.putExtra("ExtraCompress", true);
			intent.putExtra("ExtraType", compressType);
			intent.putParcelableArrayListExtra("ExtraList", (ArrayList) fileList);
			startActivityForResult(intent, 105);
		}
	}
}
