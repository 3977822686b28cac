/*
 * Base screen for browsing and acting on files. onCreate builds the list, the sort controls, the
 * search bar, the bottom selection bar, the paste and save bars and their dialogs, then routes
 * clicks, keys, scrolls, text changes and context-menu choices through this one instance. A long
 * press sets selectedFile and selectedPosition, and those are the targets of the single-file
 * context actions; the adapter's checked files feed the bottom-bar batch actions. Deleting, folder
 * sizing and favorites scanning run on their own threads, and callbacks, thumbnail requests and
 * filter results reach the UI as numbered messages on messageHandler. Subclasses supply
 * refreshFileList and moveFile and may override the onSortChanged, onSortTypeClick and
 * onTaskFinished hooks.
 */
package com.mirovik.star.filemanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileAdapter;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.adapter.SpinnerAdapter;
import com.mirovik.star.filemanager.adapter.SpinnerItem;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.gui.CropImageActivity;
import com.mirovik.star.filemanager.task.DeleteCallback;
import com.mirovik.star.filemanager.task.DeleteRunnable;
import com.mirovik.star.filemanager.task.FileActions;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.ResultCallback;
import com.mirovik.star.filemanager.task.ResultFilter;
import com.mirovik.star.filemanager.task.StatusListener;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves as the click, key, touch, scroll, text-watcher and item listener wired up in
 * onCreate. It is also the callback handed to DeleteRunnable, ResultFilter and FileAdapter.
 */
public abstract class BaseActivity extends Activity implements TextWatcher, OnClickListener, OnKeyListener, OnTouchListener,
		OnScrollListener, OnItemLongClickListener, OnItemSelectedListener, ResultCallback, StatusListener,
		DeleteCallback {

	protected Button cancelSaveButton, saveButton, backButton, pasteButton;
	
	/**
	 * Gets onRefresh when the back button is tapped, before the screen goes back.
	 */
	protected ImageJob backHandler;
	protected Spinner fileSpinner;

	protected SpinnerAdapter sortAdapter;

	/**
	 * Filled in onCreate with one SpinnerItem per string of the sortfile array, then given to
	 * sortAdapter.
	 */
	protected List sortItems;

	/**
	 * Reset to 0 each time the search bar opens.
	 */
	public int currentIndex;

	public ListView listView;

	/**
	 * Files waiting on the paste bar. startListPaste replaces it with the checked files, while
	 * startPasteTask clears it and refills it with selectedFile; pasteType is stored alongside in
	 * both cases.
	 */
	protected ArrayList copyList;

	/**
	 * Files for the compress context menu: the checked files from the compress bar button, or only
	 * selectedFile from showCompressMenu. Context item 15 clears it.
	 */
	protected ArrayList compressList;

	protected BarButton cancelBarButton, deleteBarButton, copyBarButton, cutBarButton, sendBarButton, selectAllBarButton,
			compressBarButton,favoritesBarButton, youniBarButton;

	/**
	 * The full listing of the current screen. The adapter may show a filtered list instead, and
	 * clearing the search or hiding the search bar puts this list back into the adapter.
	 */
	public List fileList;

	public List tempList;

	/**
	 * Set by onItemLongClick, so it is the row an open context menu acts on. Most single-file
	 * actions return early while it or its file is null.
	 */
	public FileInfo selectedFile;

	/**
	 * Rebuilt from the sort type and order in onCreate and on every sortFiles call. renameFile
	 * uses it to put a renamed item back in order.
	 */
	public FileInfoComparator fileComparator;

	public FileAdapter fileAdapter;

	public TextView foundText;

	protected TextView activityTitle;

	protected ImageView scrollLeftImage;

	protected ImageView scrollRightImage;

	protected ProgressDialog processDialog;

	/**
	 * External storage by default, or /mnt when a second writable card directory is found in
	 * onCreate.
	 */
	protected File rootDirectory;

	protected LinearLayout topBarLayout, listLayout;

	protected RelativeLayout backRelativeLayout;

	protected HorizontalScrollView bottomBar;

	/**
	 * Shared by all the bar methods. Only its bottomMargin changes: it is set to the height of
	 * whichever bar is showing, or to 0.
	 */
	public LinearLayout.LayoutParams listLayoutParams;

	/**
	 * Adapter position of the long-pressed row. renameFile replaces that row when fileList is not
	 * the adapter's own list.
	 */
	protected int selectedPosition;

	public SharedPreferences preferences;

	/**
	 * The running text filter. Each new non-empty query cancels the previous filter before
	 * starting another.
	 */
	private ResultFilter searchTask;

	/**
	 * Scan started from the favorites bar button. A new tap cancels it, and so does Back.
	 */
	private MediaScanTask favoritesTask;

	/**
	 * Set to fileList when a filter starts and to a copy of the adapter's list when the query
	 * empties. hideSearchBar sets it to null.
	 */
	private List searchResults;

	private TranslateAnimation slideInAnimation;

	private TranslateAnimation slideOutAnimation;

	private EditText searchEdit;

	private ImageView searchOpenImage;

	private LinearLayout moreLayout;

	public InputMethodManager inputMethodManager;

	public LinearLayout pasteBar, saveBar;

	public FileDatabase fileDatabase;

	public FileManagerApplication application;

	protected Button cancelPasteButton;

	public boolean unusedFlag = false;

	/** filter index of the list screens. */
	public int checkedCount;

	/** list position saved by the list screens. */
	public int savedPosition;

	/** whether show the label sort files. */
	protected boolean showLabels = true;

	/** just for showing by date, name, size. */
	protected int sortType = 1;

	/** just for ascending or descending. */
	protected int sortOrder = 0;

	/** when set, a chosen file is returned to the caller with result code 104. */
	protected boolean pickMode;

	/** paste type chosen for the paste bar. */
	protected int pasteType;

	protected LinearLayout searchLayout;

	/** set once the back bar is hidden and the top bars are moved up. */
	protected boolean isSearching;

	private LinearLayout sortLayout;

	private LinearLayout sortTypeLayout;

	private LinearLayout searchImageLayout;

	private TextView sortTextView;

	protected ImageView sortTypeImage, sortImage;

	/**
	 * True when the display is at least 576 pixels wide. Only narrower screens page the bottom bar
	 * on touch and show its scroll arrows.
	 */
	private boolean isWideScreen = false;

	/**
	 * The width also sets how far the search-bar slide animations travel.
	 */
	private int screenHeight, screenWidth;

	/**
	 * Full-width dialog built from loadinglayout in onCreate. loadText and loadProgressBar are its
	 * text and the layout's progress bar.
	 */
	public BackAwareDialog loadingDialog;

	public TextView loadText;

	protected View loadingView;

	/**
	 * Non-null only after readCropExtras has found a crop request. Its presence makes
	 * returnFileResult start a crop instead of answering the caller directly.
	 */
	protected Bundle cropExtras;

	protected Bundle intentExtras;

	protected boolean showFileImages;

	/**
	 * Set on every scroll state change and cleared by scrollToPosition. While it is set, onScroll
	 * stops queuing thumbnails and onScrollStateChanged queues them only when the list comes to
	 * rest.
	 */
	protected boolean scrollBusy;

	/**
	 * Last values reported by onScroll. onScrollStateChanged reuses them to queue thumbnails once
	 * scrolling stops.
	 */
	protected int firstVisibleItem;

	protected int visibleItemCount;

	public ProgressBar loadProgressBar;

	/**
	 * The current delete task. Back, the delete dialog's close button and a new single-file delete
	 * all call onRefresh on it.
	 */
	private DeleteRunnable fileTask;

	/**
	 * Progress dialog for deletes, built once in onCreate. Its Back key is handed to the current
	 * fileTask.
	 */
	BackAwareDialog deleteDialog;

	private View deleteView;

	private Button closeDeleteButton;

	TextView deleteText;

	private Dialog propertyDialog;

	private View propertyView;

	TextView sizeText;

	private TextView locationText;

	private TextView timeText;

	private TextView readableText;

	private TextView writeableText;

	private TextView hiddenText;

	private Button closePropertyButton;

	private Thread propertyThread;

	/**
	 * Folder-size task behind the properties dialog. The close button and Back cancel it.
	 */
	private FolderSizeTask propertyTask;

	/**
	 * The thread running the current fileTask. A new thread is created for each delete.
	 */
	private Thread copyThread;

	/**
	 * Receives the numbered messages posted throughout this class. What each number does is
	 * decided by MessageHandler.
	 */
	public Handler messageHandler = new MessageHandler(this);

	protected abstract void refreshFileList();

	static String formatSize(BaseActivity activity, long size) {
		return Formatter.formatFileSize(activity, size);
	}

	/**
	 * Queues thumbnail and apk icon loading for the given range of rows.
	 */
	static void loadThumbnails(BaseActivity activity, int first, int count) {
		if (activity.fileAdapter != null) {
			// The range is clamped to the adapter. For example, first 10, count 8 and 15 rows give
			// end 18 and last 15, so rows 10 to 14 are checked. Rows that already hold an icon are
			// skipped, so a row is queued again only while no load has set its icon.
			int end = count + first;
			int last = end > activity.fileAdapter.getCount() ? activity.fileAdapter.getCount() : end;
			for (int position = first; position < last; position++) {
				FileInfo item = (FileInfo) activity.fileAdapter.getItem(position);
				if (item != null && item.getFile() != null && item.getIcon() == null) {
					// Message numbers select the work: 3 for bmp/gif/jpg/png, 4 for apks, 12 for
					// 3gp/mp4 and 17 for mp3. Video and mp3 rows are queued only with a positive
					// id. Apk rows are not queued once loadApkInfo has marked them failed after a
					// failed read.
					if (item.getIndex() == R.drawable.icon_bmp || item.getIndex() == R.drawable.icon_gif
							|| item.getIndex() == R.drawable.icon_jpg || item.getIndex() == R.drawable.icon_png) {
						HandlerUtil.sendMessageWithArgAndObj(activity.messageHandler, 3, position, item);
					} else if (item.getIndex() == R.drawable.icon_apk && !item.isLoadFailed()) {
						HandlerUtil.sendMessageWithArgAndObj(activity.messageHandler, 4, position, item);
					} else if (item.getIndex() == R.drawable.icon_3gp || item.getIndex() == R.drawable.icon_mp4) {
						if (item.getModified() > 0L) {
							HandlerUtil.sendMessageWithArgAndObj(activity.messageHandler, 12, position, item);
						}
					} else if (item.getIndex() == R.drawable.icon_mp3 && item.getModified() > 0L) {
						HandlerUtil.sendMessageWithArgAndObj(activity.messageHandler, 17, position, item);
					}
				}
			}
		}
	}

	/**
	 * Decodes an image file at reduced size and puts it into the row at position. Any exception
	 * leaves the icon null, so a later loadThumbnails call can queue the row again.
	 */
	static void loadImageThumbnail(BaseActivity activity, int position, FileInfo info) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 16;
		try {
			// The first pass reads only the dimensions. inSampleSize is put back to 1 so the
			// bounds are measured at full size, overriding the 16 set above.
			options.inJustDecodeBounds = true;
			options.outWidth = 0;
			options.outHeight = 0;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(info.getFile().getAbsolutePath(), options);
			// Both ratios round up. An image 8 thumb widths wide and 6 thumb heights tall gets
			// inSampleSize 8, the larger ratio. If either side already fits, with a ratio of 1 or
			// less, the image is decoded at full size.
			int widthRatio = (int) Math.ceil((float) options.outWidth / AppConstants.thumbWidth);
			int heightRatio = (int) Math.ceil((float) options.outHeight / AppConstants.thumbHeight);
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					options.inSampleSize = widthRatio;
				} else {
					options.inSampleSize = heightRatio;
				}
			}
			// The second pass decodes the pixels using the chosen sample size.
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(info.getFile().getAbsolutePath(), options);
			if (bitmap != null && !bitmap.isRecycled()) {
				info.setIcon(new BitmapDrawable(bitmap));
				// Replacing the adapter row is what makes the list redraw with the new icon.
				activity.fileAdapter.replaceItem(position, info);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Renames the selected file, keeping its extension.
	 */
	static void renameFile(BaseActivity activity, String newName) {
		File file = activity.selectedFile.getFile();
		// The lowercased name is used only to find the extension; for Song.MP3 the extension is
		// .mp3.
		String name = file.getName().toLowerCase();
		int lastIndexOf = name.lastIndexOf(".");
		// A name with no dot, or whose only dot is its first character such as .nomedia, has no
		// extension here, and the method then does nothing at all.
		if (lastIndexOf > 0) {
			String extension = name.substring(lastIndexOf);
			if (!Strings.isEmpty(extension)) {
				// With extension .mp3, the typed name Track becomes Track.mp3, and Track.mp3 is
				// kept as it is. The new file stays in the same parent directory.
				String fileName = !newName.endsWith(extension) ? newName + extension : newName;
				File newFile = new File(activity.selectedFile.getFile().getParentFile().getAbsolutePath(), fileName);
				// An existing target name is refused before any rename is tried.
				if (newFile.exists()) {
					Toast.makeText(activity, R.string.file_name_already_exists, Toast.LENGTH_SHORT).show();
				} else if (activity.selectedFile.getModified() > 0L && file.renameTo(newFile)) {
					// moveFile, supplied by the subclass, gets the id, the new path and the old
					// path after the file has been renamed on disk. Only a true result updates the
					// list and shows the success toast.
					if (activity.moveFile(activity.selectedFile.getModified(), newFile.getAbsolutePath(),
							file.getAbsolutePath())) {
						// The item is removed from fileList, given its new file and re-sorted into
						// it. When the adapter shows fileList itself the re-sort already moved the
						// row; otherwise the adapter row at selectedPosition is replaced with it.
						if (activity.fileAdapter.containsItem(activity.selectedFile)) {
							activity.fileList.remove(activity.selectedFile);
							activity.selectedFile.setFile(newFile);
							activity.fileList.add(activity.selectedFile);
							Collections.sort(activity.fileList, activity.fileComparator);
							if (activity.fileAdapter.getFiles() == activity.fileList)
								activity.fileAdapter.notifyDataSetChanged();
							else
								activity.fileAdapter.replaceItem(activity.selectedPosition, activity.selectedFile);
						}
						Toast.makeText(activity, R.string.rename_successfully, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, R.string.rename_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Asks the media store for the micro thumbnail of a video, using the row's getModified() value
	 * as the video id. On any exception the same request is made once more, and a second failure
	 * leaves the icon null.
	 */
	static void loadVideoThumbnail(BaseActivity activity, int position, FileInfo info) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.outWidth = 0;
		options.outHeight = 0;
		options.inSampleSize = 2;
		try {
			int widthRatio = (int) Math.ceil((float) options.outWidth / AppConstants.thumbWidth);
			int heightRatio = (int) Math.ceil((float) options.outHeight / AppConstants.thumbHeight);
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					options.inSampleSize = widthRatio;
				} else {
					options.inSampleSize = heightRatio;
				}
			}
			Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), info.getModified(),
					MediaStore.Video.Thumbnails.MICRO_KIND, options);
			if (thumbnail != null && !thumbnail.isRecycled()) {
				info.setIcon(new BitmapDrawable(thumbnail));
				activity.fileAdapter.replaceItem(position, info);
			}
		} catch (Exception e) {
			try {
				Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
						info.getModified(), MediaStore.Video.Thumbnails.MICRO_KIND, options);
				if (thumbnail != null && !thumbnail.isRecycled()) {
					info.setIcon(new BitmapDrawable(thumbnail));
					activity.fileAdapter.replaceItem(position, info);
				}
			} catch (Exception e2) {
			}
		}
	}

	static void loadAudioArt(BaseActivity activity, int position, FileInfo info) {
		try {
			// The row's getModified() value is appended to the media store's album-art URI, and
			// the stream is decoded without any size reduction.
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), info.getModified());
			Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
			if (bitmap != null && !bitmap.isRecycled()) {
				info.setIcon(new BitmapDrawable(bitmap));
				activity.fileAdapter.replaceItem(position, info);
			}
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	static void openYouniDownload(BaseActivity activity) {
		// Opens the download address in whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://downloads.example/res/apk/870/app.apk"));
		activity.startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	protected static boolean isArchiveFile(File file) {
		String name = file.getName().toLowerCase();
		// Matches by lowercased suffix: .apk, .jar, .zip, .gz, .tar or .bz2 each return true, so
		// Backup.TAR.GZ matches through .gz. A name that is empty or has any other suffix returns
		// false.
		if ((!Strings.isEmpty(name))
				&& (((!Strings.isEmpty(name)) && ((name.endsWith(".apk")) || (name.endsWith(".jar"))
						|| (name.endsWith(".zip")) || (name.endsWith(".gz"))))
						|| (name.endsWith(".tar")) || (name.endsWith(".bz2"))))
			return true;
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Delete the selected list
	 */
	protected final void startBatchOperation() {
		// The checked files are read first, because the resetBottomBars call at the end deselects
		// every row.
		ArrayList checkedFiles = fileAdapter.getCheckedFiles();
		if (checkedFiles.isEmpty()) {
			Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			deleteText.setText(R.string.processing);
			// The delete runs on a new thread. This activity, the database and the application
			// object are all passed to the task.
			fileTask = new DeleteRunnable(checkedFiles, this, fileDatabase, application);
			copyThread = new Thread(fileTask);
			// The dialog's Back key is routed to this task.
			deleteDialog.setBackKeyListener(fileTask);
			// While the screen is finishing, the dialog is not shown, but the thread still starts.
			if (!isFinishing())
				deleteDialog.show();
			copyThread.start();
		}
		resetBottomBars();
	}

	/**
	 * Pastes the checked files, or shows the paste bar for them.
	 */
	protected final void startListPaste(int type, boolean inNewScreen) {
		// In a new screen, the checked files go to a fresh FileManagerActivity flagged ExtraPaste,
		// with the paste type and this screen's component name, under request code 105.
		if (inNewScreen) {
			ArrayList checkedFiles = fileAdapter.getCheckedFiles();
			if (checkedFiles.isEmpty()) {
				Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				resetBottomBars();
				Intent intent = new Intent(BaseActivity.this, FileManagerActivity.class);
				intent.putExtra("ExtraPaste", true);
				intent.putExtra("ExtraType", type);
				intent.putParcelableArrayListExtra("ExtraList", checkedFiles);
				intent.putExtra("ExtraComponent", getComponentName());
				startActivityForResult(intent, 105);
			}
		} else {
			// Otherwise the paste stays on this screen: the checked files become copyList, and the
			// paste bar takes the bottom bar's place.
			copyList = fileAdapter.getCheckedFiles();
			pasteType = type;
			showPasteBar();
		}
	}

	public final void scrollToPosition(int position) {
		// Positions at or past the adapter's count are ignored. Clearing scrollBusy lets onScroll
		// queue thumbnails again for the rows shown after the jump.
		if (position < fileAdapter.getCount()) {
			scrollBusy = false;
			listView.setSelection(position);
		}
	}

	public final void returnFileResult(File file) {
		// A null file does nothing, and any exception is swallowed. The answer is a file URI typed
		// with the MIME type looked up from the file's extension.
		if (file != null) {
			try {
				Uri uri = Uri.fromFile(file);
				Intent result = new Intent();
				result.setDataAndType(uri, MimeTypeMap.getInstance().getMimeType(
						MimeTypeMap.getExtension(file.getAbsolutePath())));
				// Each of the three cases prefers cropping first. When readCropExtras has set
				// cropExtras, CropImageActivity is started with request code 112, the crop extras
				// and the launch extras.
				if (pickMode) {
					if (cropExtras != null) {
						Intent cropIntent = new Intent();
						cropIntent.setData(uri);
						cropIntent.setClass(this, CropImageActivity.class);
						cropIntent.putExtras(cropExtras);
						cropIntent.putExtras(intentExtras);
						startActivityForResult(cropIntent, 112);
					} else {
						// Pick mode answers with result code 104 rather than RESULT_OK.
						setResult(104, result);
						finish();
					}
				} else if (getParent() != null) {
					if (cropExtras != null) {
						Intent cropIntent = new Intent();
						cropIntent.setData(uri);
						cropIntent.setClass(this, CropImageActivity.class);
						cropIntent.putExtras(cropExtras);
						cropIntent.putExtras(intentExtras);
						startActivityForResult(cropIntent, 112);
					} else {
						getParent().setResult(RESULT_OK, result);
						getParent().finish();
					}
				} else if (cropExtras != null) {
					Intent cropIntent = new Intent();
					cropIntent.setData(uri);
					cropIntent.setClass(this, CropImageActivity.class);
					cropIntent.putExtras(cropExtras);
					cropIntent.putExtras(intentExtras);
					startActivityForResult(cropIntent, 112);
				} else {
					// A standalone screen outside pick mode answers with RESULT_OK and closes.
					setResult(RESULT_OK, result);
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	public final Resources getPluginResources(String apkPath) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// Builds a Resources object over another apk's files. A new AssetManager is created by
		// reflection and given the apk path through its addAssetPath method. Resources is then
		// constructed from that manager plus this activity's display metrics and configuration, so
		// resource ids taken from that apk's package info resolve against its own drawables and
		// strings. Every reflection failure is thrown to the caller.
		Class assetManagerClass = Class.forName("android.content.res.AssetManager");
		Object assetManager = assetManagerClass.getConstructor(new Class[0]).newInstance(new Object[0]);
		Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath", new Class[] { String.class });
		addAssetPath.invoke(assetManager, new Object[] { apkPath });
		Resources resources = getResources();
		Class[] parameterTypes = new Class[3];
		parameterTypes[0] = assetManager.getClass();
		parameterTypes[1] = resources.getDisplayMetrics().getClass();
		parameterTypes[2] = resources.getConfiguration().getClass();
		Constructor constructor = Resources.class.getConstructor(parameterTypes);
		Object[] arguments = new Object[3];
		arguments[0] = assetManager;
		arguments[1] = resources.getDisplayMetrics();
		arguments[2] = resources.getConfiguration();
		return (Resources) constructor.newInstance(arguments);
	}

	/**
	 * Fills an apk row with its icon, its label, its package name, versionCode (stored through
	 * setType) and versionName (stored through setLabel). On any failure the row is marked
	 * failed, so loadThumbnails does not queue it again.
	 */
	public final void loadApkInfo(int position, FileInfo info) {
		// Reads the archive's package info without installing it. If the file cannot be parsed the
		// result is null, and the first dereference below throws inside the try, which lands in
		// the catch.
		PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(info.getFile()
				.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		try {
			Resources resources = getPluginResources(info.getFile().getAbsolutePath());
			if (info != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				// The icon and label ids come from the archive's own application info, so they are
				// looked up in the resources built for that apk rather than in this app's
				// resources.
				info.setIcon(resources.getDrawable(appInfo.icon));
				info.setTitle(resources.getString(appInfo.labelRes));
				info.setDescription(appInfo.packageName);
				info.setType(packageInfo.versionCode);
				info.setLabel(packageInfo.versionName);
				fileAdapter.replaceItem(position, info);
			} else {
				info.markLoadFailed();
				fileAdapter.replaceItem(position, info);
			}
		} catch (Exception e) {
			info.markLoadFailed();
			fileAdapter.replaceItem(position, info);
		}
	}

	/**
	 * Paste the selected file
	 */
	protected final void startPasteTask(int type, boolean inNewScreen) {
		closeContextMenu();
		// Same two paths as startListPaste, but for the single long-pressed file, and the context
		// menu is closed first. On this screen copyList is cleared and reused rather than
		// replaced.
		if ((selectedFile != null) && (selectedFile.getFile() != null)) {
			if (inNewScreen) {
				ArrayList files = new ArrayList();
				files.add(selectedFile);
				resetBottomBars();
				Intent intent = new Intent(BaseActivity.this, FileManagerActivity.class);
				intent.putExtra("ExtraPaste", true);
				intent.putExtra("ExtraType", type);
				intent.putParcelableArrayListExtra("ExtraList", files);
				intent.putExtra("ExtraComponent", getComponentName());
				startActivityForResult(intent, 105);
			} else {
				copyList.clear();
				copyList.add(selectedFile);
				pasteType = type;
				showPasteBar();
			}
		}
	}

	/**
	 * Each of the three setters below passes exactly one true flag to FileActions.setAsRingtone,
	 * each in a different position, and shows a toast for the boolean result. Nothing happens
	 * without a selected file.
	 */
	protected final void setAlarmSound() {
		if ((selectedFile != null) && (selectedFile.getFile() != null)) {
			FileActions.getInstance(this);
			if (FileActions.setAsRingtone(this, selectedFile.getFile(), false, false, true)) {
				Toast.makeText(this, R.string.set_succeeded, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.set_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected final void setNotificationSound() {
		if ((selectedFile != null) && (selectedFile.getFile() != null)) {
			FileActions.getInstance(this);
			if (FileActions.setAsRingtone(this, selectedFile.getFile(), false, true, false)) {
				Toast.makeText(this, R.string.set_succeeded, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.set_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected final void setRingtone() {
		if ((selectedFile != null) && (selectedFile.getFile() != null)) {
			FileActions.getInstance(this);
			if (FileActions.setAsRingtone(this, selectedFile.getFile(), true, false, false)) {
				Toast.makeText(this, R.string.set_succeeded, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.set_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected final boolean isAudioFile() {
		boolean isAudio = false;
		// Only files under 10485760 bytes, which is 10 × 1024 × 1024, can count, so a 12 MB mp3
		// returns false.
		if ((selectedFile != null) && (selectedFile.getFile() != null)
				&& (selectedFile.getFile().length() < 10485760L)) {
			String name = selectedFile.getFile().getName().toLowerCase();
			// The test is by lowercased extension: mp3, wav, midi, mid, aac, amr, wma, ogg and imy
			// count as audio.
			if ((!name.endsWith(".mp3")) && (!name.endsWith(".wav")) && (!name.endsWith(".wav")) && (!name.endsWith(".midi"))
					&& (!name.endsWith(".aac")) && (!name.endsWith(".amr")) && (!name.endsWith(".wma"))
					&& (!name.endsWith(".ogg")) && (!name.endsWith(".mid")) && (!name.endsWith(".imy")))
				isAudio = false;
			else
				isAudio = true;
		}
		return isAudio;
	}

	protected final void startCompress(int type) {
		closeContextMenu();
		// Needs at least one checked file. The checked files are handed with the type to a new
		// FileManagerActivity flagged ExtraCompress, under request code 105.
		ArrayList checkedFiles = fileAdapter.getCheckedFiles();
		if (checkedFiles.isEmpty()) {
			Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			resetBottomBars();
			final Intent intent = new Intent(BaseActivity.this, FileManagerActivity.class);
			intent.putExtra("ExtraCompress", true);
			intent.putExtra("ExtraType", type);
			intent.putParcelableArrayListExtra("ExtraList", checkedFiles);
			intent.putExtra("ExtraComponent", getComponentName());
			startActivityForResult(intent, 105);
		}
	}

	protected final void showRenameDialog() {
		if (selectedFile != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.rename);
			View view = getLayoutInflater().inflate(R.layout.renamelayout, null);
			final EditText nameEdit = (EditText) view.findViewById(R.id.renameEditText);
			String name = selectedFile.getFile().getName();
			int dotIndex;
			// The edit box is filled with the name minus its last extension, so photo.final.jpg
			// shows photo.final. A leading-dot name such as .nomedia stays whole.
			if (!Strings.isEmpty(name)) {
				dotIndex = name.lastIndexOf(".");
				if (dotIndex > 0)
					name = name.substring(0, dotIndex);
			}
			nameEdit.setText(name);
			builder.setView(view);
			// renameFile appends the old extension to a typed name that lacks it, which matches
			// this prefill.
			builder.setPositiveButton(android.R.string.ok, new RenameClickListener(this, nameEdit));
			builder.setNegativeButton(android.R.string.cancel, new BlankClickListener());
			if (!isFinishing())
				builder.show();
		}
	}

	protected final void showCompressMenu() {
		if (selectedFile != null) {
			// Opens the compress bar button's context menu for one file: compressList holds only
			// selectedFile when the menu appears.
			compressList.clear();
			closeContextMenu();
			compressList.add(selectedFile);
			compressBarButton.showContextMenu();
		}
	}

	protected final void openParentFolder() {
		// Only for a file that still exists. A new FileManagerActivity is opened on the file's
		// parent directory, flagged ExtraOpenFile, under request code 105.
		if ((selectedFile != null) && (selectedFile.getFile() != null) && (selectedFile.getFile().exists())) {
			closeContextMenu();
			final Intent intent = new Intent(BaseActivity.this, FileManagerActivity.class);
			intent.putExtra("ExtraOpenFile", true);
			intent.setData(Uri.fromFile(selectedFile.getFile().getParentFile()));
			intent.putExtra("ExtraComponent", getComponentName());
			startActivityForResult(intent, 105);
		}
	}

	protected final void startExtract() {
		// The bars are reset first. selectedFile is then handed as ExtraFile to a new
		// FileManagerActivity flagged ExtraExtract, under request code 105.
		resetBottomBars();
		final Intent intent = new Intent(BaseActivity.this, FileManagerActivity.class);
		intent.putExtra("ExtraExtract", true);
		intent.putExtra("ExtraFile", selectedFile);
		intent.putExtra("ExtraComponent", getComponentName());
		startActivityForResult(intent, 105);
	}

	public final void switchToEditLayout() {
		// Removes the back bar and pins the top bar and the search bar at the very top, each as
		// tall as the top bar, and pushes the list down by that height. Setting isSearching makes
		// showSearchBar and hideSearchBar reapply the same pinned layout.
		isSearching = true;
		backRelativeLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, topBarLayout.getLayoutParams().height);
		topBarParams.topMargin = 0;
		topBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topBarLayout.setLayoutParams(topBarParams);
		RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, topBarLayout.getLayoutParams().height);
		searchParams.topMargin = 0;
		searchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		searchLayout.setLayoutParams(searchParams);
		LinearLayout.LayoutParams foundParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		foundText.setLayoutParams(foundParams);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		listParams.topMargin = topBarLayout.getLayoutParams().height;
		listLayout.setLayoutParams(listParams);
	}

	public final void hideFoundText() {
		if (foundText.getVisibility() == View.VISIBLE)
			foundText.setVisibility(View.GONE);
	}

	public final void showFoundText() {
		if (foundText.getVisibility() == View.GONE)
			foundText.setVisibility(View.VISIBLE);
	}

	public final void showSdcardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.sdcard);
		builder.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		builder.setPositiveButton(android.R.string.ok, new DismissClickListener());
		if (!isFinishing())
			builder.show();
	}

	protected final void startDeleteTask() {
		if ((selectedFile != null) && (selectedFile.getFile() != null)) {
			// A task left over from an earlier delete gets onRefresh, the same call that Back and
			// the close button make, before it is replaced.
			if (fileTask != null)
				fileTask.onRefresh();
			deleteText.setText(R.string.processing);
			ArrayList files = new ArrayList();
			files.add(selectedFile);
			fileTask = new DeleteRunnable(files, this, fileDatabase, application);
			deleteDialog.setBackKeyListener(fileTask);
			if (!isFinishing())
				deleteDialog.show();
			// Only selectedFile is deleted. The dialog is shown before the thread starts, and the
			// bars are reset even when there was nothing to delete.
			copyThread = new Thread(fileTask);
			copyThread.start();
		}
		resetBottomBars();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backButton:
				// Back stops pending work before leaving: backHandler gets onRefresh, a running
				// MediaScanner has its callback cleared and is then cancelled, and the keyboard is
				// hidden.
				if (backHandler != null) {
					backHandler.onRefresh();
				}
				if (MediaScanner.getInstance(this).isRunning()) {
					MediaScanner.getInstance(this).setCallback(null, false);
					MediaScanner.getInstance(this).cancel();
				}
				hideKeyboard();
				onBackPressed();
				break;
			case R.id.closeProperty:
				// Closing the properties dialog drops any pending message 6 and cancels the
				// folder-size task before dismissing it.
				messageHandler.removeMessages(6);
				if (propertyDialog != null) {
					if (propertyTask != null)
						propertyTask.cancel();
					propertyDialog.dismiss();
				}
				break;
			case R.id.compressBarButton:
				// The bar button uses the checked files; showCompressMenu is the single-file route
				// into the same menu.
				compressList = fileAdapter.getCheckedFiles();
				compressBarButton.showContextMenu();
				break;
			case R.id.favoritesBarButton:
				// The progress dialog stays up while a fresh MediaScanTask runs on its own thread.
				// A scan still running from an earlier tap is cancelled first.
				if (!isFinishing())
					processDialog.show();
				if (favoritesTask != null) {
					favoritesTask.cancel();
				}
				favoritesTask = new MediaScanTask(this);
				new Thread(favoritesTask).start();
				break;
			case R.id.youniBarButton:
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.quararex.youni", "com.quararex.youni.YouNi");
				// The external app counts as installed when some activity resolves for the
				// explicit class name; otherwise a download offer is shown. Exactly one checked
				// item that is not a folder is sent, and any other count gets its own toast.
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
				if (activities != null && activities.size() > 0) {
					ArrayList checkedFiles = fileAdapter.getCheckedFiles();
					if (checkedFiles != null) {
						if (checkedFiles.size() > 1) {
							Toast.makeText(BaseActivity.this, R.string.only_send_one_attachment, Toast.LENGTH_SHORT)
									.show();
						} else if (checkedFiles.size() == 0) {
							Toast.makeText(BaseActivity.this, R.string.please_select_a_file, Toast.LENGTH_SHORT)
									.show();
						} else if (checkedFiles.size() == 1) {
							FileInfo fileInfo = (FileInfo) checkedFiles.get(0);
							File file = fileInfo.getFile();
							if (file != null && file.isDirectory()) {
								Toast.makeText(BaseActivity.this, R.string.can_not_send_a_folder, Toast.LENGTH_SHORT)
										.show();
							} else {
								sendFileToYouni(file);
							}
						}
					}
				} else {
					showYouniDownloadDialog();
				}
				break;
			case R.id.sendBarButton:
				final List checkedFiles = fileAdapter.getCheckedFiles();
				// An empty selection only shows a toast. Otherwise all checked files are shared
				// and the bars are reset.
				if (checkedFiles.isEmpty()) {
					Toast.makeText(BaseActivity.this, R.string.the_selected_folder_does_not_file, Toast.LENGTH_SHORT)
							.show();
				} else {
					FileActions.getInstance(BaseActivity.this).shareFiles(checkedFiles);
					resetBottomBars();
				}
				break;
			case R.id.selectAllBarButton:
				fileAdapter.selectAll();
				break;
			case R.id.cancelBarButton:
				// Works like hideBottomBarIfShown, but runs unconditionally and also detaches the
				// bar's touch listener. The paste bar is left as it is.
				listLayoutParams.bottomMargin = 0;
				listView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				fileAdapter.deselectAll();
				bottomBar.setOnTouchListener(null);
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
				break;
			case R.id.delectBarButton:
				showDeleteDialog(false);
				break;
			case R.id.sortTypeLinearLayout:
				onSortTypeClick();
				break;
			case R.id.sortLinearLayout:
				// Tapping the order control flips sortOrder between 1 and 0 and re-sorts at once
				// with the current sortType.
				if (sortOrder == 1) {
					sortOrder = 0;
					Toast.makeText(this, R.string.switch_to_the_descending, Toast.LENGTH_SHORT).show();
				} else {
					sortOrder = 1;
					Toast.makeText(this, R.string.switch_to_the_ascending, Toast.LENGTH_SHORT).show();
				}
				this.sortFiles(sortType, sortOrder);
				break;
			case R.id.searchImageLinearLayout:
				showSearchBar();
				break;
			case R.id.moreLinearLayout:
				Statistics.getInstance(this).reportEvent("Enter OnClick", "Secondary More");
				hideSearchBar();
				break;
			case R.id.closeDeleteButton:
				if (fileTask != null)
					fileTask.onRefresh();
				deleteDialog.dismiss();
				resetBottomBars();
				break;
			case R.id.searchEdit:
				Statistics.getInstance(this).reportEvent("Enter OnClick", "Secondary Search");
				// Tapping the search field drops an open selection bar.
				if (bottomBar.getVisibility() == View.VISIBLE)
					resetBottomBars();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = getResources().getConfiguration().orientation;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelayout);
		overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);
		inputMethodManager = (InputMethodManager) getSystemService("input_method");
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		// Keeps the keyboard hidden when the screen opens, even though the layout holds
		// searchEdit.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		application = ((FileManagerApplication) getApplication());
		fileDatabase = new FileDatabase(application.getBaseContext());
		searchEdit.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnKeyListener(this);
		loadProgressBar = ((ProgressBar) findViewById(R.id.loadProgressBar));
		sortLayout = ((LinearLayout) findViewById(R.id.sortLinearLayout));
		sortTypeLayout = ((LinearLayout) findViewById(R.id.sortTypeLinearLayout));
		searchImageLayout = ((LinearLayout) findViewById(R.id.searchImageLinearLayout));
		sortTextView = ((TextView) findViewById(R.id.sortTextView));
		processDialog = new ProgressDialog(this);
		processDialog.setMessage(getString(R.string.processing));
		// The root starts at external storage but becomes /mnt when /mnt/sdcard2 or
		// /mnt/internal_sd exists and is writable, so both volumes sit under one root.
		rootDirectory = Environment.getExternalStorageDirectory();
		File sdcard2 = new File("/mnt/sdcard2");
		if ((sdcard2.exists()) && (sdcard2.canWrite()))
			rootDirectory = new File("/mnt");
		File internalSd = new File("/mnt/internal_sd");
		if ((internalSd.exists()) && (internalSd.canWrite()))
			rootDirectory = new File("/mnt");
		searchLayout = ((LinearLayout) findViewById(R.id.searchLinearLayout));
		moreLayout = ((LinearLayout) findViewById(R.id.moreLinearLayout));
		moreLayout.setOnClickListener(this);
		searchOpenImage = ((ImageView) findViewById(R.id.searchOpenImage));
		searchImageLayout.setOnClickListener(this);
		listLayout = ((LinearLayout) findViewById(R.id.listLinearLayout));
		backRelativeLayout = ((RelativeLayout) findViewById(R.id.backRelativeLayout));
		topBarLayout = ((LinearLayout) findViewById(R.id.topBarLinearLayout));
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// For example, a 600-pixel-wide display counts as wide and gets no bottom-bar paging or
		// arrows, while a 480-pixel one does.
		if (screenWidth >= 576)
			isWideScreen = true;
		// The loading and delete dialogs are each built once here, stretched to full width and
		// reused, rather than created per use.
		loadingDialog = new BackAwareDialog(this, R.style.LoadingDialog);
		loadingView = getLayoutInflater().inflate(R.layout.loadinglayout, null);
		loadText = ((TextView) loadingView.findViewById(R.id.loadText));
		loadingDialog.setContentView(loadingView);
		loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		scrollLeftImage = ((ImageView) findViewById(R.id.scrollLeftImage));
		scrollRightImage = ((ImageView) findViewById(R.id.scrollRightImage));
		activityTitle = ((TextView) findViewById(R.id.activityTitle));
		bottomBar = ((HorizontalScrollView) findViewById(R.id.bottomBar));
		foundText = ((TextView) findViewById(R.id.foundText));
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		copyList = new ArrayList();
		compressList = new ArrayList();
		deleteDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
		deleteView = getLayoutInflater().inflate(R.layout.deleteprogresslayout, null);
		deleteText = ((TextView) deleteView.findViewById(R.id.deleteText));
		closeDeleteButton = ((Button) deleteView.findViewById(R.id.closeDeleteButton));
		closeDeleteButton.setOnClickListener(this);
		deleteDialog.setContentView(deleteView);
		deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Starts as match_parent both ways; the bar methods then change only its bottomMargin.
		listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		listView = ((ListView) findViewById(R.id.listview));
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		// The list's context menu is registered here, and onItemLongClick returns false so a long
		// press still opens it.
		registerForContextMenu(listView);
		// Saved preferences override the field defaults, so with nothing saved sortType becomes 0
		// here rather than 1. fileComparator is built further down, after these reads, so it uses
		// the saved values.
		sortType = preferences.getInt("SortType", 0);
		sortOrder = preferences.getInt("SortId", 0);
		showLabels = preferences.getBoolean("showlabels", true);
		sortImage = ((ImageView) findViewById(R.id.sortImage));
		sortLayout.setOnClickListener(this);
		sortTypeImage = ((ImageView) findViewById(R.id.sortTypeImage));
		sortTypeLayout.setOnClickListener(this);
		listView.setFastScrollEnabled(true);
		fileAdapter = new FileAdapter(this);
		fileAdapter.setListener(this);
		pasteBar = ((LinearLayout) findViewById(R.id.pasteBar));
		cancelPasteButton = ((Button) findViewById(R.id.cancelPasteButton));
		cancelPasteButton.setOnClickListener(this);
		pasteButton = ((Button) findViewById(R.id.pasteButton));
		pasteButton.setOnClickListener(this);
		saveBar = ((LinearLayout) findViewById(R.id.saveBar));
		cancelSaveButton = ((Button) findViewById(R.id.cancelSaveButton));
		cancelSaveButton.setOnClickListener(this);
		saveButton = ((Button) findViewById(R.id.saveButton));
		saveButton.setOnClickListener(this);
		this.backButton = ((Button) findViewById(R.id.backButton));
		this.backButton.setOnClickListener(this);
		tempList = new ArrayList();
		fileList = new ArrayList();
		sortItems = new ArrayList();
		fileSpinner = ((Spinner) findViewById(R.id.fileSpinner));
		sortAdapter = new SpinnerAdapter(this);
		fileComparator = new FileInfoComparator(sortType, sortOrder);
		cancelBarButton = ((BarButton) findViewById(R.id.cancelBarButton));
		deleteBarButton = ((BarButton) findViewById(R.id.delectBarButton));
		copyBarButton = ((BarButton) findViewById(R.id.copyBarButton));
		cutBarButton = ((BarButton) findViewById(R.id.cutBarButton));
		sendBarButton = ((BarButton) findViewById(R.id.sendBarButton));
		selectAllBarButton = ((BarButton) findViewById(R.id.selectAllBarButton));
		favoritesBarButton = ((BarButton) findViewById(R.id.favoritesBarButton));
		youniBarButton = ((BarButton) findViewById(R.id.youniBarButton));
		compressBarButton = ((BarButton) findViewById(R.id.compressBarButton));
		// The compress bar button's context menu is built by ContextMenuBuilder. Both
		// showCompressMenu and the compress bar click open it.
		compressBarButton.setOnCreateContextMenuListener(new ContextMenuBuilder(this));
		cancelBarButton.setOnClickListener(this);
		deleteBarButton.setOnClickListener(this);
		copyBarButton.setOnClickListener(this);
		cutBarButton.setOnClickListener(this);
		sendBarButton.setOnClickListener(this);
		selectAllBarButton.setOnClickListener(this);
		youniBarButton.setOnClickListener(this);
		compressBarButton.setOnClickListener(this);
		favoritesBarButton.setOnClickListener(this);
		// One spinner item is added per string of the sortfile array, and onItemSelected takes the
		// item position as sortType.
		String[] sortNames = getResources().getStringArray(R.array.sortfile);
		for (int j = 0; j < sortNames.length; j++)
			sortItems.add(new SpinnerItem(sortNames[j]));
		sortAdapter.setItems(sortItems);
		fileSpinner.setOnItemSelectedListener(this);
		fileSpinner.setAdapter(sortAdapter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Most cases act on selectedFile, set by the long press that opened the menu. Every case,
		// matched or not, ends in the superclass call.
		switch (item.getItemId()) {
			case 4:
				// A delete from the context menu is confirmed first and then removes only
				// selectedFile.
				showDeleteDialog(true);
				break;
			case 7:
				if ((selectedFile != null) && (selectedFile.getFile() != null)) {
					FileActions.getInstance(this).share(selectedFile.getFile());
				}
				break;
			case 3:
				// A new properties dialog is built on every open. Path, time and the read, write
				// and hidden flags are filled at once, while the size is worked out by a
				// FolderSizeTask on its own thread.
				propertyDialog = new Dialog(this, R.style.NotTitleDialog);
				propertyDialog.setTitle(R.string.property);
				propertyView = getLayoutInflater().inflate(R.layout.propertylayout, null);
				propertyDialog.setContentView(propertyView);
				sizeText = ((TextView) propertyView.findViewById(R.id.sizeText));
				locationText = ((TextView) propertyView.findViewById(R.id.locationText));
				timeText = ((TextView) propertyView.findViewById(R.id.timeText));
				readableText = ((TextView) propertyView.findViewById(R.id.readableText));
				writeableText = ((TextView) propertyView.findViewById(R.id.writeableText));
				hiddenText = ((TextView) propertyView.findViewById(R.id.hiddenText));
				closePropertyButton = ((Button) propertyView.findViewById(R.id.closeProperty));
				closePropertyButton.setOnClickListener(this);
				propertyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				if ((selectedFile != null) && (selectedFile.getFile() != null)) {
					locationText.setText(selectedFile.getFile().getAbsolutePath());
					timeText.setText(DateUtil.formatDateTime(selectedFile.getFile().lastModified()));
					readableText.setText(selectedFile.getFile().canRead() ? R.string.yes : R.string.no);
					writeableText.setText(selectedFile.getFile().canWrite() ? R.string.yes : R.string.no);
					hiddenText.setText(selectedFile.getFile().isHidden() ? R.string.yes : R.string.no);
				}
				if (!isFinishing())
					propertyDialog.show();
				propertyTask = new FolderSizeTask(this);
				propertyThread = new Thread(propertyTask);
				propertyThread.start();
				break;
			case 1:
				if (selectedFile != null) {
					try {
						// The database is opened and used only while AppConstants.lock is held,
						// and the lock is released in finally. A path is inserted only when no
						// favorite row has it yet; after a successful insert the favorites are
						// counted again, and the count is stored and pushed to the application
						// adapter's spacing.
						AppConstants.lock.lock();
						fileDatabase.open();
						FileInfo fileInfo = selectedFile;
						if (fileInfo != null) {
							Cursor cursor = fileDatabase.findFavoritesByPath(fileInfo.getFile().getAbsolutePath());
							if (cursor != null) {
								if (cursor.getCount() == 0) {
									if (fileDatabase.insertFavorite(fileInfo.getFile().getAbsolutePath()) > 0L) {
										Toast.makeText(this, R.string.collection_success, Toast.LENGTH_SHORT).show();
										Cursor favorites = fileDatabase.queryFavorites();
										if (favorites != null) {
											int favoritesCount = favorites.getCount();
											fileDatabase.setFavoritesCount(favoritesCount);
											if (FileManagerApplication.getAdapter() != null)
												FileManagerApplication.getAdapter().setSpacing(favoritesCount);
											favorites.close();
										}
									}
								} else {
									Toast.makeText(this, R.string.it_already_exists_in_your_favorites,
											Toast.LENGTH_SHORT).show();
								}
								cursor.close();
							}
						}

						fileDatabase.close();
					} finally {
						AppConstants.lock.unlock();
					}
				}
				break;
			case 23:
				// The same installed check and single-file send as the bar button, but for
				// selectedFile, with the context menu closed first.
				closeContextMenu();
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.quararex.youni", "com.quararex.youni.YouNi");
				List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
				if (activities != null && activities.size() > 0) {
					File file = selectedFile.getFile();
					if (file != null && file.isDirectory()) {
						Toast.makeText(BaseActivity.this, R.string.can_not_send_a_folder, Toast.LENGTH_SHORT).show();
					} else {
						sendFileToYouni(file);
					}
				} else {
					showYouniDownloadDialog();
				}
				break;
			case 15:
				// Clears compressList and resets the bars. Being the last case, it falls through
				// to the return without a break.
				compressList.clear();
				resetBottomBars();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Returning false leaves the long press unhandled, so the ListView goes on to open the
		// context menu registered in onCreate, now aimed at this row.
		selectedPosition = position;
		selectedFile = ((FileInfo) fileAdapter.getItem(position));
		return false;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The spinner position is the sort type: 0 for date, 1 for name and 2 for size, as the
		// toasts show. Selecting the current type again does nothing; a change re-sorts and calls
		// onSortChanged.
		if (sortType != position) {
			sortType = position;
			if (sortType == 1) {
				Toast.makeText(this, R.string.switch_to_sort_by_name, Toast.LENGTH_SHORT).show();
			} else if (sortType == 0) {
				Toast.makeText(this, R.string.switch_to_sort_by_date, Toast.LENGTH_SHORT).show();
			} else if (sortType == 2) {
				Toast.makeText(this, R.string.switch_to_sort_by_size, Toast.LENGTH_SHORT).show();
			}
			sortFiles(sortType, sortOrder);
			onSortChanged();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter is consumed so it does nothing in the search field.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
			return true;
		// After any key other than Enter, an emptied search field cancels the filter and shows
		// fileList again. searchResults then becomes a copy of what the adapter shows, and
		// returning false lets the field handle the key itself.
		if (Strings.isEmpty(searchEdit.getText().toString())) {
			if (searchTask != null)
				searchTask.cancel();
			fileAdapter.updateFiles(fileList);
			searchResults = new ArrayList();
			searchResults.addAll(fileAdapter.getFiles());
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops background tasks, and while the search bar is open it only closes it. Search
		// toggles the search bar.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (deleteDialog.isShowing())
				deleteDialog.dismiss();
			if (favoritesTask != null)
				favoritesTask.cancel();
			if (propertyTask != null)
				propertyTask.cancel();
			if (fileTask != null)
				fileTask.onRefresh();
			// Returning true keeps the screen open; with the search bar closed, Back falls through
			// to the default handling.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				hideSearchBar();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (searchLayout.getVisibility() != View.VISIBLE)
				showSearchBar();
			else
				hideSearchBar();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItemCount) {
		firstVisibleItem = firstVisible;
		visibleItemCount = visibleCount;
		// The sum test holds exactly when visibleCount is above 0, so an empty list queues
		// nothing. Message 2 carries the first visible row and the visible count.
		if ((!scrollBusy) && (firstVisibleItem + visibleItemCount > firstVisibleItem)) {
			if (AppConstants.showThumbnails) {
				HandlerUtil.sendMessageWithArgs(messageHandler, 2, firstVisibleItem, visibleItemCount);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state change marks scrolling busy. Thumbnails for the visible rows are queued only
		// when the list comes to rest. During a scroll or fling, pending message 2 is removed so
		// rows already passed are not loaded.
		scrollBusy = true;
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (firstVisibleItem + visibleItemCount > firstVisibleItem)
				&& AppConstants.showThumbnails) {
			HandlerUtil.sendMessageWithArgs(messageHandler, 2, firstVisibleItem, visibleItemCount);
		} else {
			messageHandler.removeMessages(2);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The onSortChanged hook runs on every stop as well as after a sort-type change from the
		// spinner.
		onSortChanged();
	}

	protected void onSortChanged() {
	}

	protected void onSortTypeClick() {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String text = s.toString();
		// Each change that leaves text cancels any running filter and starts a new ResultFilter
		// over the full fileList, not over earlier results, with this activity as its callback.
		// onFilterDone later posts the results as message 16.
		if (!Strings.isEmpty(text)) {
			if (searchTask == null) {
				searchResults = fileList;
				searchTask = new ResultFilter(this, text, searchResults, this);
			} else {
				searchTask.cancel();
				searchResults = fileList;
				searchTask = new ResultFilter(this, text, searchResults, this);
			}
		} else {
			if (searchTask != null) {
				searchTask.cancel();
			}

			// Empty text cancels the filter and restores fileList in the adapter. hideSearchBar's
			// setText("") reaches this branch too.
			fileAdapter.updateFiles(fileList);
			searchResults = new ArrayList();
			searchResults.addAll(fileAdapter.getFiles());

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_UP and only on narrow screens. Each tap pages the bottom bar
		// right, and the arrows follow whether pageScroll moved it. Returning false leaves the
		// touch to the scroll view.
		if ((event.getAction() == MotionEvent.ACTION_UP) && (!isWideScreen)) {
			if (bottomBar.pageScroll(HorizontalScrollView.FOCUS_RIGHT)) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.VISIBLE);
			} else {
				scrollLeftImage.setVisibility(View.VISIBLE);
				scrollRightImage.setVisibility(View.GONE);
			}
		}
		return false;
	}

	protected final void hideSearchBar() {
		listView.setVisibility(View.VISIBLE);
		foundText.setVisibility(View.GONE);
		// The top bar slides in from the right edge, from screenWidth to 0, while the search bar
		// slides out to the left, each over 100 ms.
		slideInAnimation = new TranslateAnimation(screenWidth, 0.0F, 0.0F, 0.0F);
		slideInAnimation.setDuration(100L);
		slideOutAnimation = new TranslateAnimation(0.0F, -screenWidth, 0.0F, 0.0F);
		slideOutAnimation.setDuration(100L);
		// Clearing the text fires onTextChanged, which restores fileList and refills
		// searchResults; the next line then drops searchResults.
		searchEdit.setText("");
		searchResults = null;
		// With isSearching set, the pinned layout from switchToEditLayout is applied again before
		// the bars swap.
		if (isSearching) {
			backRelativeLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, topBarLayout.getLayoutParams().height);
			topBarParams.topMargin = 0;
			topBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			topBarLayout.setLayoutParams(topBarParams);
			RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, topBarLayout.getLayoutParams().height);
			searchParams.topMargin = 0;
			searchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			searchLayout.setLayoutParams(searchParams);
		}
		searchLayout.setVisibility(View.GONE);
		topBarLayout.setVisibility(View.VISIBLE);
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Any selection made during the search is cleared, and the adapter goes back to the full
		// listing.
		fileAdapter.deselectAll();
		fileAdapter.updateFiles(fileList);
		searchLayout.setAnimation(slideOutAnimation);
		topBarLayout.setAnimation(slideInAnimation);
		topBarLayout.startLayoutAnimation();
		searchLayout.startLayoutAnimation();
	}

	protected final void hideKeyboard() {
		// The keyboard is hidden only while the input method is active.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public final void resetBottomBars() {
		// Deselects every row and hides both the bottom bar and the paste bar, giving the list its
		// full height. The save bar is left as it is.
		fileAdapter.deselectAll();
		listLayoutParams.bottomMargin = 0;
		listView.setLayoutParams(listLayoutParams);
		bottomBar.setVisibility(View.GONE);
		pasteBar.setVisibility(View.GONE);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

	/**
	 * Does nothing unless the bottom bar is visible. Unlike resetBottomBars, it leaves the paste
	 * bar alone.
	 */
	public final void hideBottomBarIfShown() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			fileAdapter.deselectAll();
			listLayoutParams.bottomMargin = 0;
			listView.setLayoutParams(listLayoutParams);
			bottomBar.setVisibility(View.GONE);
			scrollLeftImage.setVisibility(View.GONE);
			scrollRightImage.setVisibility(View.GONE);
		}
	}

	public final void showPasteBar() {
		// Checkboxes are hidden, and the list is shortened by the paste bar's height so its last
		// rows stay above the bar.
		fileAdapter.setShowCheckboxes(false);
		pasteBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		listLayoutParams.bottomMargin = pasteBar.getLayoutParams().height;
		listView.setLayoutParams(listLayoutParams);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

	public final void showSaveBar() {
		// Same as showPasteBar, but for the save bar and its height.
		fileAdapter.setShowCheckboxes(false);
		saveBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		listLayoutParams.bottomMargin = saveBar.getLayoutParams().height;
		listView.setLayoutParams(listLayoutParams);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

	private void showSearchBar() {
		// The mirror of hideSearchBar: the search bar slides in from the left while the top bar
		// slides out to the right. With an empty fileList, the adapter is left showing what it
		// had.
		currentIndex = 0;
		if (!fileList.isEmpty()) {
			fileAdapter.updateFiles(fileList);
			foundText.setVisibility(View.GONE);
		}
		slideInAnimation = new TranslateAnimation(-screenWidth, 0.0F, 0.0F, 0.0F);
		slideInAnimation.setDuration(100L);
		slideOutAnimation = new TranslateAnimation(0.0F, screenWidth, 0.0F, 0.0F);
		slideOutAnimation.setDuration(100L);
		if (isSearching) {
			backRelativeLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, topBarLayout.getLayoutParams().height);
			topBarParams.topMargin = 0;
			topBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			topBarLayout.setLayoutParams(topBarParams);
			RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, topBarLayout.getLayoutParams().height);
			searchParams.topMargin = 0;
			searchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			searchLayout.setLayoutParams(searchParams);
		}
		searchLayout.setVisibility(View.VISIBLE);
		topBarLayout.setVisibility(View.GONE);
		// Opens the keyboard and focuses the field so typing starts at once.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		searchEdit.requestFocus();
		searchLayout.startAnimation(slideInAnimation);
		topBarLayout.startAnimation(slideOutAnimation);
		searchLayout.startLayoutAnimation();
		topBarLayout.startLayoutAnimation();
	}

	private void sortFiles(int type, int order) {
		// Sorts the adapter's current list in place, so fileList is reordered only when it is that
		// same list. The label reads the sortOrder field, which both callers pass in as order.
		// Setting the adapter on the ListView again makes the list rebuild its rows.
		updateSortLabel();
		fileComparator = new FileInfoComparator(type, order);
		fileAdapter.setGrouping(type, order, showLabels);
		Collections.sort(fileAdapter.getFiles(), fileComparator);
		fileAdapter.setFiles(fileAdapter.getFiles());
		listView.setAdapter(fileAdapter);
		Statistics.getInstance(this).reportEvent("Enter OnClick", "Sort");
	}

	protected final void updateSortLabel() {
		// Order 1 shows the ascending text with the descending selector image, and order 0 shows
		// the descending text with the ascending image. Any other value leaves the label
		// unchanged.
		if (sortOrder == 1) {
			sortTextView.setText(R.string.ascending);
			sortImage.setImageResource(R.drawable.descendingselector);
		} else if (sortOrder == 0) {
			sortTextView.setText(R.string.descending);
			sortImage.setImageResource(R.drawable.ascendingselector);
		}
	}

	/**
	 * renameFile calls this only after the file has been renamed on disk, and it updates the list
	 * only when the result is true.
	 */
	public abstract boolean moveFile(long id, String newPath, String oldPath);

	@Override
	public final void onItemDeleted(FileInfo info) {
		// Hands the item to messageHandler as message 9 rather than changing views inside the
		// callback.
		HandlerUtil.sendMessageWithObj(messageHandler, 9, info);
	}

	@Override
	public final void onFileDeleted(String path) {
		// The deleted path goes to messageHandler as message 7.
		HandlerUtil.sendMessageWithObj(messageHandler, 7, path);
	}

	public void onTaskFinished() {
	}

	protected final void setTitleText(int resId) {
		this.activityTitle.setText(resId);
	}

	protected final void readCropExtras() {
		// Keeps the launch extras in intentExtras for returnFileResult. A crop extra of any value
		// creates cropExtras, and the value circle also adds circleCrop set to true, so this must
		// run before returnFileResult for a crop to happen.
		intentExtras = getIntent().getExtras();
		String crop = null;
		if (intentExtras != null)
			crop = intentExtras.getString("crop");
		if (crop != null) {
			cropExtras = new Bundle();
			if (crop.equals("circle"))
				cropExtras.putString("circleCrop", "true");
		}
	}

	protected final void postSelectedFile() {
		// Posts the selected File as message 1; selectedFile must be non-null.
		HandlerUtil.sendMessageWithObj(messageHandler, 1, selectedFile.getFile());
	}

	@Override
	public final void onProgress(int progress) {
		// Each progress value goes to messageHandler as message 8.
		HandlerUtil.sendMessageWithArg(messageHandler, 8, progress);
	}

	private void showYouniDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.download_youni_application);
		builder.setMessage(R.string.download_youni_application_info);
		builder.setPositiveButton(R.string.download, new DismissAndRefreshListener());
		builder.setNegativeButton(R.string.cancel, new DismissCancelListener());
		if (!isFinishing()) {
			builder.show();
		}
	}

	private void sendFileToYouni(File file) {
		try {
			Intent intent = new Intent("com.quararex.youni.newchat.send");
			Uri fileUri = Uri.parse("file:///" + file.getAbsolutePath());
			String extension = MimeTypeMap.getExtension(file.getAbsolutePath().toLowerCase());
			MimeTypeMap typeMap = MimeTypeMap.getInstance();
			String mimeType = typeMap.getMimeType(extension);
			intent.setType(Strings.isEmpty(mimeType) ? "*/*" : mimeType);
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			BaseActivity.this.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(BaseActivity.this, R.string.unable_to_send_attachments_please_install_the_latest_youni_app,
					Toast.LENGTH_SHORT).show();
		}
		resetBottomBars();
	}

	@Override
	public final void onFilterDone(List results) {
		// The filtered list goes to messageHandler as message 16.
		HandlerUtil.sendMessageWithObj(messageHandler, 16, results);
	}

	private void showDeleteDialog(boolean isContextMenu) {
		// isContextMenu picks the target once OK is pressed: true deletes selectedFile, and false
		// deletes the checked files.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.are_you_sure_to_delete);
		builder.setPositiveButton(R.string.ok, new DialogChoiceListener(isContextMenu));
		builder.setNegativeButton(R.string.cancel, new DeleteCancelListener());
		if (!isFinishing()) {
			builder.show();
		}
	}

	@Override
	public final void onToggle(boolean showBottomBar) {
		// true shows the bottom bar, shortens the list by its height and routes its touches to
		// onTouch, and narrow screens start with only the right arrow showing. false undoes all of
		// this.
		if (showBottomBar) {
			listLayoutParams.bottomMargin = bottomBar.getLayoutParams().height;
			listView.setLayoutParams(listLayoutParams);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setOnTouchListener(this);
			if (!isWideScreen) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.VISIBLE);
			}
		} else {
			listLayoutParams.bottomMargin = 0;
			listView.setLayoutParams(listLayoutParams);
			bottomBar.setVisibility(View.GONE);
			bottomBar.setOnTouchListener(null);
			if (!isWideScreen) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * cancel rather than dismiss, so any cancel listener on the download dialog also runs.
	 */
	private final class DismissCancelListener implements DialogInterface.OnClickListener {

		private DismissCancelListener() {
		}

		public void onClick(DialogInterface dialogInterface, int which) {
			dialogInterface.cancel();
		}
	}

	/**
	 * The download button closes the dialog and opens the download address.
	 */
	private final class DismissAndRefreshListener implements DialogInterface.OnClickListener {

		private DismissAndRefreshListener() {
		}

		public void onClick(DialogInterface dialogInterface, int id) {
			dialogInterface.dismiss();
			openYouniDownload(BaseActivity.this);
		}
	}

	private final class DismissClickListener implements DialogInterface.OnClickListener {

		private DismissClickListener() {
		}

		public void onClick(DialogInterface dialogInterface, int id) {
			dialogInterface.dismiss();
		}
	}

	private final class DeleteCancelListener implements DialogInterface.OnClickListener {

		private DeleteCancelListener() {
		}

		public void onClick(DialogInterface dialogInterface, int id) {
			dialogInterface.dismiss();
		}
	}

	private final class DialogChoiceListener implements DialogInterface.OnClickListener {

		private boolean contextMenu;

		/**
		 * The flag is fixed when showDeleteDialog builds the dialog and is read only when OK is
		 * pressed.
		 */
		public DialogChoiceListener(boolean contextMenuClick) {
			contextMenu = contextMenuClick;
		}

		public void onClick(DialogInterface dialogInterface, int which) {
			if (contextMenu)
				startDeleteTask();
			else
				startBatchOperation();
			dialogInterface.dismiss();
		}
	}

	/**
	 * The rename dialog's cancel button; the alert dialog closes itself after this empty handler.
	 */
	private final class BlankClickListener implements DialogInterface.OnClickListener {

		private BlankClickListener() {
		}

		public void onClick(DialogInterface dialogInterface, int which) {
		}
	}

}
