/*
 * A home screen that shows per-category file counts and sizes and opens a category screen for each
 * tile. onCreate builds the views, one Intent per category and, when the showicon preference
 * allows, a status-bar notification. It then starts this object as a worker Runnable. run() reads
 * the statistics row from FileDatabase while holding AppConstants.lock, publishes counts into the
 * application-wide LayoutSpacing and sizes into StorageStats, then registers with MediaScanner.
 * The scanner callbacks only store values and post numbered messages to handler rather than
 * touching views themselves. Pick mode, set by the ExtraPick extra, forwards the launching extras
 * to the category screens and passes their results back up through onActivityResult.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.analytics.BambookChecker;
import com.mirovik.star.filemanager.analytics.LzPhoneChecker;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.receiver.MountCallback;
import com.mirovik.star.filemanager.receiver.MountCallbackHolder;
import com.mirovik.star.filemanager.task.FileActionTask;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageInfo;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.quararex.recommend.ui.DownloadActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;

import java.io.File;

/**
 * Also acts as its own Runnable: onCreate and onStorageChanged each start a Thread on this object,
 * so run() can execute more than once, and each pass overwrites the shared count and size fields.
 */
public class CategoriesBrowserActivity extends Activity implements
		View.OnClickListener, ScanProgressListener, MountCallback, Runnable {
	/**
	 * Storage and memory labels. The card and phone labels start at a formatted zero in onCreate,
	 * and memoryStateText shows the free RAM from getAvailMemory.
	 */
	TextView memoryStateText;
	TextView sdcardStateText;
	TextView phoneStateText;
	/**
	 * Tile captions, each shown as a category name with its count in parentheses;
	 * updateCategoryTexts fills them from the shared LayoutSpacing.
	 */
	TextView appGridText;
	TextView documentGridText;
	TextView musicGridText;
	TextView videoGridText;
	TextView archiveGridText;
	TextView photoGridText;
	TextView apkGridText;
	TextView favoritesGridText;
	TextView downloadCenterGridText;

	/**
	 * Popup holding the storage detail view, built once in onCreate; the back key and any touch on
	 * this activity dismiss it while it is showing.
	 */
	private StorageInfoPopup storageWindow;
	/**
	 * Y positions recorded by onTouchEvent; a release more than 20 pixels above the press, with a
	 * move in between, counts as an upward swipe.
	 */
	private float touchDownY;
	private float touchUpY;
	/**
	 * Set by every ACTION_MOVE and cleared on ACTION_DOWN, so a plain tap with no move never opens
	 * the popup.
	 */
	private boolean isScrolling;
	private LinearLayout storageLayout;
	private View storageDetailView;
	ImageView arrowImage;
	ProgressBar scanProgressBar;

	private LinearLayout documentLayout;
	private LinearLayout musicLayout;
	private LinearLayout videoLayout;
	private LinearLayout archiveLayout;
	private LinearLayout photoLayout;
	private LinearLayout apkLayout;
	private LinearLayout appLayout;
	private LinearLayout downloadCenterLayout;
	private LinearLayout favoritesLayout;
	private ImageView gridAppImage;

	/**
	 * Opened and closed around each statistics query in run(), so the database is not held open
	 * between passes.
	 */
	private FileDatabase categoryLoader;
	private android.app.ActivityManager activityManager;
	/**
	 * Single statistics row read in run(): columns 1 to 7 hold sizes and columns 8 to 16 hold
	 * counts.
	 */
	private Cursor cursor;

	private File externalStorageDir;
	/**
	 * Worker started at the end of onCreate; the threads that onStorageChanged starts are not kept
	 * here.
	 */
	private Thread workerThread;
	AnimationDrawable arrowAnimation;
	/**
	 * Read from the manifest meta-data key SHOW_ABOUT; it stays false when the meta-data or the
	 * key is absent.
	 */
	private boolean showAbout;
	private ApplicationInfo appInfo;
	/**
	 * True when the launching Intent carries ExtraPick. It disables the application tile, hides
	 * both menu items, stops a tap on the storage area from opening the popup, and stops run()
	 * from posting message 8.
	 */
	private boolean isPickMode;
	/**
	 * All extras of the launching Intent, copied into each card-based category Intent in pick
	 * mode.
	 */
	private Bundle pickExtras;
	/**
	 * Total storage size, read in onCreate; the scanner callbacks read it again only while it is
	 * still zero.
	 */
	private long totalStorageBytes;

	/**
	 * Status-bar notification and its parts, created in onCreate only when autoScan is on and
	 * LzPhoneChecker reports false; updateNotification returns early while the manager or the view
	 * is null.
	 */
	private Notification notification;
	private RemoteViews notificationView;
	private NotificationManager notificationManager;
	private PendingIntent notificationIntent;
	private CharSequence notificationTitle;
	private SharedPreferences prefs;
	/**
	 * Value of the readprivacy preference, read once in onCreate; when isAltBrand is false,
	 * refreshNotification also needs this flag.
	 */
	boolean readPrivacy;

	/**
	 * Category Intents, built once in onCreate with FLAG_ACTIVITY_CLEAR_TOP and reused on every
	 * tile tap.
	 */
	private Intent photoIntent;
	private Intent musicIntent;
	private Intent videoIntent;
	private Intent appIntent;
	private Intent apkIntent;
	private Intent archiveIntent;
	private Intent documentIntent;
	private Intent favoritesIntent;
	private Intent downloadCenterIntent;
	private Intent aboutIntent;

	private Intent htmlAppListIntent;
	
	FileManagerApplication appInstance;
	/**
	 * Set by run() when the seven main categories all count zero, then passed to
	 * MediaScanner.setCallback; no method here resets it to false.
	 */
	private boolean isEmpty = false;

	/**
	 * Per-category counts and sizes, written both by run() from the database and by the scanner
	 * callbacks; run() reads the counts to decide isEmpty.
	 */
	private int documentCount;
	private int apkCount;
	private int archiveCount;
	private int photoCount;
	private int musicCount;
	private int videoCount;
	private int applicationCount;
	private int downloadCenterCount;
	private int favoritesCount;
	private long documentSize;
	private long apkSize;
	private long archiveSize;
	private long photoSize;
	private long musicSize;
	private long videoSize;
	/**
	 * Filled from cursor column 7 in run(); no callback updates it.
	 */
	private long trashSize;
	private TextView trashText;

	/**
	 * Formats a byte count with the activity as Context, for example 1536 bytes becomes roughly
	 * 1.5 KB in the current locale.
	 */
	static String formatSize(CategoriesBrowserActivity activity, long size) {
		return Formatter.formatFileSize(activity, size);
	}

	/**
	 * Rewrites the notification's phone and card lines as available/total, plus six category size
	 * lines from the shared StorageStats, then posts it again. Any exception is swallowed, so a
	 * failed update leaves the previous notification on screen.
	 */
	final void updateNotification() {
		try {
			if (FileManagerApplication.getListAdapter() == null || notificationManager == null
					|| notificationView == null) {
				return;
			}
			
			// Internal storage is shown first and the card second, each formatted as
			// available/total, for example 1.2 GB/8.0 GB.
			long avilMemory = StorageInfo.getInternalAvailableSize();
			long totalMemory = StorageInfo.getInternalTotalSize();
			notificationView.setTextViewText(
					R.id.phoneStorageState,
					String.format("%s/%s", Formatter.formatFileSize(this,
							avilMemory), Formatter.formatFileSize(this,
							totalMemory)));

			avilMemory = StorageInfo.getAvailableStorage();
			totalMemory = StorageInfo.getTotalStorage();
			notificationView.setTextViewText(
					R.id.sdcardStorageState,
					String.format("%s/%s", Formatter.formatFileSize(this,
							avilMemory), Formatter.formatFileSize(this,
							totalMemory)));

			// Both storage rows are made visible on every update.
			notificationView.setViewVisibility(R.id.storage1LinearLayout,
					View.VISIBLE);
			notificationView.setViewVisibility(R.id.storage2LinearLayout,
					View.VISIBLE);

			// Each line reads the StorageStats getter that onTotalsChanged fills for that
			// category: getTotal for documents, getUsed for apk, getFree for archives, getCached
			// for photos, getReserved for music and getBuffered for video.
			notificationView.setTextViewText(R.id.documentText,
					String.format("%s:%s", getString(R.string.document),
							Formatter.formatFileSize(this, FileManagerApplication.getListAdapter().getTotal())));
			notificationView.setTextViewText(R.id.apkText, String.format("%s:%s",
					getString(R.string.apk), Formatter.formatFileSize(this,
							FileManagerApplication.getListAdapter().getUsed())));
			notificationView.setTextViewText(R.id.archiveText, String.format("%s:%s",
					getString(R.string.archive), Formatter.formatFileSize(this,
							FileManagerApplication.getListAdapter().getFree())));

			notificationView.setTextViewText(R.id.photoText, String.format("%s:%s",
					getString(R.string.photo), Formatter.formatFileSize(this,
							FileManagerApplication.getListAdapter().getCached())));
			notificationView.setTextViewText(R.id.musicText, String.format("%s:%s",
					getString(R.string.music), Formatter.formatFileSize(this,
							FileManagerApplication.getListAdapter().getReserved())));
			notificationView.setTextViewText(R.id.videoText, String.format("%s:%s",
					getString(R.string.video), Formatter.formatFileSize(this,
							FileManagerApplication.getListAdapter().getBuffered())));
			// The app_name id is the same one onCreate uses, so this replaces the existing
			// notification instead of adding a second one.
			notificationManager.notify(R.string.app_name, notification);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns free RAM in bytes from ActivityManager.MemoryInfo; activityManager must already be
	 * set, and onCreate assigns it before its first call here.
	 */
	final long getAvailMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return info.availMem;
	}

	/**
	 * In effect the popup opens only when it exists, is not showing, this activity is not
	 * finishing, and a parent activity exists and is not finishing. With no parent, nothing
	 * happens.
	 */
	private void showStoragePopup() {
		if (storageWindow == null || !storageWindow.isShowing() || isFinishing()
				|| (getParent() == null || getParent().isFinishing())) {
			if (storageWindow != null && !storageWindow.isShowing()
					&& !isFinishing()
					&& (getParent() != null && !getParent().isFinishing())) {
				// Removes any pending arrowRunnable and stops the arrow animation before the popup
				// appears.
				arrowImage.removeCallbacks(arrowRunnable);
				if (arrowAnimation != null)
					arrowAnimation.stop();
				storageWindow.showAtLocation((View) findViewById(R.id.mainLayout),
						Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                // A FileActionTask naming this action runs on handler two seconds later; the tile
                // taps in onClick post the same kind of task with the target class name.
                handler.postDelayed(
                      new FileActionTask(getBaseContext(), "Enter OnClick", "Open Storage Window"),
                      2*1000L);
			}
		}
	}

	/**
	 * Alert asking the user to mount the card; every card-based tile and the refresh menu item
	 * fall back to it. It is not shown once the activity is finishing.
	 */
	private void showSdcardDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(R.string.sdcard);
		dialog.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		dialog.setPositiveButton(android.R.string.ok,
				new CategoriesDialogListener(this));
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Updates the notification only when autoScan is on. When isAltBrand is false it also needs
	 * readPrivacy; when it is true it also needs LzPhoneChecker to report false.
	 */
	static void refreshNotification(CategoriesBrowserActivity activity) {
		if (!activity.isAltBrand) {
			if (AppConstants.autoScan && activity.readPrivacy) {
				activity.updateNotification();
			}
		} else if (AppConstants.autoScan && !LzPhoneChecker.isLzPhone(activity)) {
			activity.updateNotification();
		}
	}

	/**
	 * Writes each caption as name(count) from the shared LayoutSpacing, for example a music count
	 * of 12 gives the music label followed by (12). Each getter pairs with the setter
	 * onStatsChanged uses for that category. This touches views, so it must run on the main
	 * thread.
	 */
	static void updateCategoryTexts(CategoriesBrowserActivity activity) {
		if (FileManagerApplication.getAdapter() != null) {
			if (FileManagerApplication.getAdapter() != null) {
				activity.documentGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.document),
						FileManagerApplication.getAdapter().getLeft()));
				activity.musicGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.music),
						FileManagerApplication.getAdapter().getPaddingLeft()));
				activity.videoGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.video),
						FileManagerApplication.getAdapter().getPaddingTop()));
				activity.archiveGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.archive),
						FileManagerApplication.getAdapter().getRight()));
				activity.photoGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.photo),
						FileManagerApplication.getAdapter().getBottom()));
				activity.apkGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.apk),
						FileManagerApplication.getAdapter().getTop()));
				activity.appGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.application),
						FileManagerApplication.getAdapter().getPaddingRight()));
				activity.downloadCenterGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.download_center),
						FileManagerApplication.getAdapter().getPaddingBottom()));
				activity.favoritesGridText.setText(String.format("%s(%s)",
						activity.getString(R.string.favorites),
						FileManagerApplication.getAdapter().getSpacing()));
			}
		}
	}

	/**
	 * Receives every numbered message posted here: 4 after sizes change, 5 after counts change, 6
	 * and 9 carrying a scanner item, 7 when a scan finishes, 8 from refresh and from run(), 10
	 * when run() finds no files, and 1 at the end of run().
	 */
	Handler handler = new CategoriesBrowserHandler(this);

	/**
	 * Scanner callback with new counts. It stores them, copies them into the shared LayoutSpacing
	 * using the same pairing updateCategoryTexts reads (setLeft for documents, setSpacing for
	 * favorites, and so on), then posts 5 instead of updating views directly.
	 */
	@Override
	public final void onStatsChanged(int documentCount, int apkCount,
			int archiveCount, int photoCount, int musicCount, int videoCount,
			int applicationCount, int downloadCenterCount,
			int favoritesCount) {
		this.documentCount = documentCount;
		this.apkCount = apkCount;
		this.archiveCount = archiveCount;
		this.photoCount = photoCount;
		this.musicCount = musicCount;
		this.videoCount = videoCount;
		this.applicationCount = applicationCount;
		this.downloadCenterCount = downloadCenterCount;
		this.favoritesCount = favoritesCount;

		if(FileManagerApplication.getAdapter() != null) {
			FileManagerApplication.getAdapter().setLeft(this.documentCount);
			FileManagerApplication.getAdapter().setSpacing(this.favoritesCount);
			FileManagerApplication.getAdapter().setPaddingTop(this.videoCount);
			FileManagerApplication.getAdapter().setPaddingLeft(this.musicCount);
			FileManagerApplication.getAdapter().setRight(this.archiveCount);
			FileManagerApplication.getAdapter().setPaddingRight(this.applicationCount);
			FileManagerApplication.getAdapter().setTop(this.apkCount);
			FileManagerApplication.getAdapter().setPaddingBottom(this.downloadCenterCount);
			FileManagerApplication.getAdapter().setBottom(this.photoCount);
		}
		HandlerUtil.sendEmptyMessage(handler, 5);
	}

	/**
	 * The same pattern for sizes: they go into StorageStats, then message 4 is posted. Total
	 * storage is fetched here only if the earlier read left it at zero.
	 */
	@Override
	public final void onTotalsChanged(long documentSize, long apkSize,
			long archiveSize, long photoSize, long musicSize, long videoSize) {
		this.documentSize = documentSize;
		this.apkSize = apkSize;
		this.archiveSize = archiveSize;
	    this.photoSize = photoSize;
		this.musicSize = musicSize;
		this.videoSize = videoSize;
		
		if(FileManagerApplication.getListAdapter() != null) {
			FileManagerApplication.getListAdapter().setTotal(this.documentSize);
			FileManagerApplication.getListAdapter().setUsed(this.apkSize);
			FileManagerApplication.getListAdapter().setFree(this.archiveSize);
			FileManagerApplication.getListAdapter().setReserved(this.musicSize);
			FileManagerApplication.getListAdapter().setBuffered(this.videoSize);
			FileManagerApplication.getListAdapter().setCached(this.photoSize);
		}
	
		if (totalStorageBytes == 0)
			totalStorageBytes = StorageInfo.getTotalStorage();
		HandlerUtil.sendEmptyMessage(handler, 4);
	}

	/**
	 * A null item is dropped; otherwise the item reaches handler as the object of message 9.
	 */
	@Override
	public final void onItemAdded(StorageStats item) {
		if (totalStorageBytes == 0)
			totalStorageBytes = StorageInfo.getTotalStorage();
		if (item != null)
			HandlerUtil.sendMessageWithObj(handler, 9, item);
	}

	/**
	 * A null item is dropped; otherwise it reaches handler as the object of message 6.
	 */
	@Override
	public final void onItemUpdated(LayoutSpacing item) {
		if (item != null)
			HandlerUtil.sendMessageWithObj(handler, 6, item);
	}

	/**
	 * Only posts 7; any work for the end of a scan happens in handler.
	 */
	@Override
	public final void onFinished() {
		HandlerUtil.sendEmptyMessage(handler, 7);
	}

	/**
	 * A card mounted or removed reloads the counts on a new worker, as onCreate does.
	 */
	@Override
	public final void onStorageChanged(boolean mounted) {
		new Thread(this).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 104 is used by every category screen started from onClick. Any data it returns,
		// whatever the result code, is handed to the parent activity, or to this activity when
		// there is no parent, which is then closed. Code 112 passes its data up only on
		// RESULT_OK, and it falls back to this activity when there is no parent.
		if (requestCode == 104 && data != null) {
			if (getParent() != null) {
				getParent().setResult(Activity.RESULT_OK, data);
				getParent().finish();
			} else {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
			if (getParent() != null) {
				getParent().setResult(resultCode, data);
				getParent().finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
		}
		// The superclass call runs for every request code, including after finish() has been
		// called above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Outside pick mode, a tap on the storage area opens the popup. Every other tap first cancels
	 * a running scan, then starts the matching category with request code 104. In pick mode a
	 * storage tap reaches this branch too, cancels the scan, and matches no case.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.storageLinearLayout && !isPickMode) {
			showStoragePopup();
		} else {
			if (MediaScanner.getInstance(this).isRunning())
				MediaScanner.getInstance(this).cancel();

			switch (view.getId()) {
			case R.id.photoLinearLayout:
				// Card-based tiles check the card first; when it is missing they show the dialog
				// and return without starting anything.
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(photoIntent, 104);
                handler.postDelayed(
                   new FileActionTask(getBaseContext(), "Enter OnClick", PhotoCategoryActivity.class.getName()),
                   2*1000L);
				break;
			case R.id.musicLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(musicIntent, 104);
                handler.postDelayed(
                     new FileActionTask(getBaseContext(), "Enter OnClick", MusicActivity.class.getName()),
                     2*1000L);
				break;
			case R.id.videoLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(videoIntent, 104);
                handler.postDelayed(
                      new FileActionTask(getBaseContext(), "Enter OnClick", VideoActivity.class.getName()),
                      2*1000L);
				break;
			case R.id.documentLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(documentIntent, 104);
                handler.postDelayed(
                    new FileActionTask(getBaseContext(), "Enter OnClick", DocumentActivity.class.getName()),
                    2*1000L);
				break;
			// The application tile is the only one opened without the card check.
			case R.id.appLinearLayout:
				startActivityForResult(appIntent, 104);
                handler.postDelayed(
                   new FileActionTask(getBaseContext(), "Enter OnClick", ApplicationActivity.class.getName()),
                   2*1000L);
				break;
			case R.id.apkLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(apkIntent, 104);
                handler.postDelayed(
                   new FileActionTask(getBaseContext(), "Enter OnClick", InstallPackageActivity.class.getName()),
                   2*1000L);
				break;
			case R.id.archiveLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(archiveIntent, 104);
                handler.postDelayed(
                   new FileActionTask(getBaseContext(), "Enter OnClick", ArchiveActivity.class.getName()),
                   2*1000L);
				break;
			case R.id.favoritesLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(favoritesIntent, 104);
                handler.postDelayed(
                   new FileActionTask(getBaseContext(), "Enter OnClick", FavoritesActivity.class.getName()),
                   2*1000L);
				break;
			case R.id.downloadCenterLinearLayout:
				if (!StorageUtils.isSdcardAvailable()) {
					showSdcardDialog();
					return;
				}
				startActivityForResult(downloadCenterIntent,
						104);
                handler.postDelayed(
                   new FileActionTask(getBaseContext(), "Enter OnClick", DownloadActivity.class.getName()),
                   2*1000L);
				break;
			}
		}
	}

	/**
	 * Set in onCreate from BambookChecker; it chooses the notification title and the condition
	 * refreshNotification applies.
	 */
	boolean isAltBrand = false;

	/**
	 * Builds everything the other methods rely on and starts the worker last, so run() finds
	 * categoryLoader, isPickMode and the handler already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridlayout);
		appInstance = (FileManagerApplication) getApplication();
		isAltBrand = BambookChecker.isBambookPhone();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Shared holders are created only if none exist, so a new instance keeps the previous
		// values until run() replaces them.
		if (FileManagerApplication.getAdapter() == null)
			FileManagerApplication.setAdapter(new LayoutSpacing());
		if (FileManagerApplication.getListAdapter() == null)
			FileManagerApplication.setListAdapter(new StorageStats());
		
		// A missing package leaves appInfo null, and then showAbout stays false.
		if (appInfo == null) {
			try {
				appInfo = getPackageManager().getApplicationInfo(
						getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				appInfo = null;
			}
		}
		if (appInfo != null
				&& (appInfo.metaData != null && appInfo.metaData
						.containsKey("SHOW_ABOUT"))) {
			showAbout = appInfo.metaData.getBoolean("SHOW_ABOUT");
		}

		isPickMode = getIntent().getBooleanExtra("ExtraPick", false);

		// Gets the scanner instance early with this context; the return value is not kept.
		MediaScanner.getInstance(this);
		externalStorageDir = Environment.getExternalStorageDirectory();

		storageLayout = (LinearLayout) findViewById(R.id.storageLinearLayout);
		gridAppImage = (ImageView) findViewById(R.id.gridAppImageView);
		storageLayout.setOnClickListener(this);

		scanProgressBar = (ProgressBar) findViewById(R.id.scanProgressBar);

		documentLayout = (LinearLayout) findViewById(R.id.documentLinearLayout);
		musicLayout = (LinearLayout) findViewById(R.id.musicLinearLayout);
		videoLayout = (LinearLayout) findViewById(R.id.videoLinearLayout);
		archiveLayout = (LinearLayout) findViewById(R.id.archiveLinearLayout);
		photoLayout = (LinearLayout) findViewById(R.id.photoLinearLayout);

		apkLayout = (LinearLayout) findViewById(R.id.apkLinearLayout);
		appLayout = (LinearLayout) findViewById(R.id.appLinearLayout);
		downloadCenterLayout = (LinearLayout) findViewById(R.id.downloadCenterLinearLayout);
		favoritesLayout = (LinearLayout) findViewById(R.id.favoritesLinearLayout);
		appGridText = (TextView) findViewById(R.id.appGridText);
		downloadCenterGridText = (TextView) findViewById(R.id.downloadCenterGridText);

		storageDetailView = getLayoutInflater().inflate(
				R.layout.detailstoragelayout, null);
		readPrivacy = prefs.getBoolean("readprivacy", false);

		// In pick mode the application tile, its image and its caption are greyed out and
		// disabled, so onClick does not receive taps on that tile.
		if (isPickMode) {
			pickExtras = getIntent().getExtras();
			appLayout.setEnabled(false);
			gridAppImage.setEnabled(false);

			appGridText.setTextColor(Color.GRAY);
		}

		trashText = (TextView) findViewById(R.id.trashText);

		documentLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		archiveLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		apkLayout.setOnClickListener(this);
		appLayout.setOnClickListener(this);
		downloadCenterLayout.setOnClickListener(this);
		favoritesLayout.setOnClickListener(this);

		arrowImage = (ImageView) findViewById(R.id.arrowImage);
		// Posts arrowRunnable on the arrow view; onStop and showStoragePopup remove it and stop
		// arrowAnimation.
		arrowImage.post(arrowRunnable);

		documentGridText = (TextView) findViewById(R.id.documentGridText);
		musicGridText = (TextView) findViewById(R.id.musicGridText);
		videoGridText = (TextView) findViewById(R.id.videoGridText);
		archiveGridText = (TextView) findViewById(R.id.archiveGridText);
		photoGridText = (TextView) findViewById(R.id.photoGridText);
		apkGridText = (TextView) findViewById(R.id.apkGridText);
		favoritesGridText = (TextView) findViewById(R.id.favoritesGridText);

		categoryLoader = new FileDatabase(this);
		activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		sdcardStateText = (TextView) findViewById(R.id.sdcardStorageState);
		phoneStateText = (TextView) findViewById(R.id.phoneStorageState);
		memoryStateText = (TextView) findViewById(R.id.memeryState);

		// Each card-based category Intent follows one pattern: CLEAR_TOP, and in pick mode
		// ACTION_PICK, ExtraPickFromMain=true and the launching extras. Because putExtras comes
		// after the flag, a launching extra with the same key overrides it.
		photoIntent = new Intent(appInstance.getBaseContext(),
				PhotoCategoryActivity.class);
		photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			photoIntent.setAction(Intent.ACTION_PICK);
			photoIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null)
				photoIntent.putExtras(pickExtras);
		}

		musicIntent = new Intent(appInstance.getBaseContext(), MusicActivity.class);
		musicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			musicIntent.setAction(Intent.ACTION_PICK);
			musicIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null) {
				musicIntent.putExtras(pickExtras);
			}
		}

		videoIntent = new Intent(appInstance.getBaseContext(), VideoActivity.class);
		videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			videoIntent.setAction(Intent.ACTION_PICK);
			videoIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null) {
				videoIntent.putExtras(pickExtras);
			}
		}

		documentIntent = new Intent(appInstance.getBaseContext(),
				DocumentActivity.class);
		documentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			documentIntent.setAction(Intent.ACTION_PICK);
			documentIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null) {
				documentIntent.putExtras(pickExtras);
			}
		}

		// The application Intent never receives pick extras, matching its disabled tile in pick
		// mode.
		appIntent = new Intent(appInstance.getBaseContext(),
				ApplicationActivity.class);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		archiveIntent = new Intent(appInstance.getBaseContext(), ArchiveActivity.class);
		archiveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			archiveIntent.setAction(Intent.ACTION_PICK);
			archiveIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null) {
				archiveIntent.putExtras(pickExtras);
			}
		}

		downloadCenterIntent = new Intent(appInstance.getBaseContext(),
				DownloadActivity.class);
		downloadCenterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			downloadCenterIntent.setAction(Intent.ACTION_PICK);
			downloadCenterIntent.putExtra("ExtraPickFromMain",
					true);
			if (pickExtras != null) {
				downloadCenterIntent.putExtras(pickExtras);
			}
		}
		
		aboutIntent = new Intent(appInstance.getBaseContext(),
				AboutActivity.class);
		aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		htmlAppListIntent = new Intent(appInstance.getBaseContext(),
				HtmlAppListActivity.class);
		htmlAppListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		apkIntent = new Intent(appInstance.getBaseContext(), InstallPackageActivity.class);
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			apkIntent.setAction(Intent.ACTION_PICK);
			apkIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null) {
				apkIntent.putExtras(pickExtras);
			}
		}
		
		favoritesIntent = new Intent(appInstance.getBaseContext(), FavoritesActivity.class);
		favoritesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isPickMode) {
			favoritesIntent.setAction(Intent.ACTION_PICK);
			favoritesIntent.putExtra("ExtraPickFromMain", true);
			if (pickExtras != null) {
				favoritesIntent.putExtras(pickExtras);
			}
		}
		
		// Read here so the scanner callbacks only need to fetch it again when this read returned
		// zero.
		totalStorageBytes = StorageInfo.getTotalStorage();

		// Placeholder captions such as the document label followed by (...) stay on screen until
		// real counts are written.
		documentGridText.setText(String.format("%s"+"(...)",
				getString(R.string.document)));
		musicGridText.setText(String.format("%s"+"(...)",
				getString(R.string.music)));
		videoGridText.setText(String.format("%s"+"(...)",
				getString(R.string.video)));
		archiveGridText.setText(String.format("%s"+"(...)",
				getString(R.string.archive)));
		photoGridText.setText(String.format("%s"+"(...)", getString(R.string.photo)));
		apkGridText.setText(String.format("%s"+"(...)", getString(R.string.apk)));
		appGridText.setText(String.format("%s"+"(...)",
				getString(R.string.application)));
		downloadCenterGridText.setText(String.format("%s"+"(...)",
				getString(R.string.download_center)));
		favoritesGridText.setText(String.format("%s"+"(...)",
				getString(R.string.favorites)));
		
		// The showicon preference, on by default, goes into the global AppConstants.autoScan,
		// which refreshNotification also checks.
		AppConstants.autoScan = prefs.getBoolean("showicon", true);
        if (!LzPhoneChecker.isLzPhone(this) && AppConstants.autoScan) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (isAltBrand) {
                notificationTitle = this.getText(R.string.app_name1);
            } else {
                notificationTitle = this.getText(R.string.app_name);
            }
            // Tapping the notification opens FileManagerActivity; the PendingIntent uses request
            // code 0 and no flags.
            notification = new Notification(R.drawable.sd, (CharSequence)notificationTitle,
            System.currentTimeMillis());
            notificationView = new RemoteViews(getPackageName(), R.layout.notificationlayout);


            notification.contentView = notificationView;
            notificationIntent = PendingIntent.getActivity(this, 0, new Intent(appInstance.getBaseContext(), FileManagerActivity.class), 0);
            notification.contentIntent = notificationIntent;
            // Only the storage lines are filled here; the category size lines wait for
            // updateNotification.
            notificationView.setTextViewText(
                    R.id.phoneStorageState,
                    String.format("%s/%s",
                            Formatter.formatFileSize(this, StorageInfo.getInternalAvailableSize()),
                            Formatter.formatFileSize(this, StorageInfo.getInternalTotalSize())));
    
            notificationView.setTextViewText(
                    R.id.sdcardStorageState,
                    String.format("%s/%s",
                            Formatter.formatFileSize(this, StorageInfo.getAvailableStorage()),
                            Formatter.formatFileSize(this, StorageInfo.getTotalStorage())));
    
            notificationManager.notify(R.string.app_name, notification);
        }
		
		// Storage labels start at zero bytes, while the memory label shows current free RAM.
		sdcardStateText.setText(Formatter.formatFileSize(this, 0));
		phoneStateText.setText(Formatter.formatFileSize(this, 0));
		memoryStateText.setText(Formatter.formatFileSize(this, getAvailMemory()));

		// The popup uses the parent activity when this one is hosted inside it, otherwise this
		// activity.
		storageWindow = new StorageInfoPopup(storageDetailView, getParent()==null?this:getParent(), appInstance);
	    storageWindow.setAnimationStyle(R.anim.fly_in_up);
		// When BambookChecker reports true, the storage labels are set to 14sp and the memory row
		// is made visible.
		if (BambookChecker.isBambookPhone()) {
			memoryStateText.setTextSize(14);
			phoneStateText.setTextSize(14);
			sdcardStateText.setTextSize(14);
			TextView textStorage = (TextView) findViewById(R.id.storagestrText);
			TextView memoryText = (TextView) findViewById(R.id.memeryText);

			memoryText.setTextSize(14);
			textStorage.setTextSize(14);

			memoryText.setVisibility(View.VISIBLE);
			memoryStateText.setVisibility(View.VISIBLE);
		}
		// Started after every field above is set, because run() uses them.
		workerThread = new Thread(this);
		workerThread.start();
	}

	/**
	 * Back closes an open popup and consumes the key. Otherwise back returns false without calling
	 * super, so the superclass onKeyDown never sees back; all other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (storageWindow != null && storageWindow.isShowing()
					&& !isFinishing()) {
				storageWindow.dismiss();
				return true;
			} else
				return false;
		} else
			return super.onKeyDown(keyCode, event);		
	}

	/**
	 * Item 4 (refresh) registers this activity again as the scanner callback with false and posts
	 * 8 when the card is mounted, otherwise it shows the card dialog. Item 7 (stop) cancels a
	 * running scan.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 4:
			if (StorageUtils.isSdcardAvailable()) {
				Toast.makeText(this, R.string.indexing_files_please_wait,
						Toast.LENGTH_SHORT).show();
				MediaScanner.getInstance(this).setCallback(this, false);
				HandlerUtil.sendEmptyMessage(handler, 8);
			} else {
				showSdcardDialog();
			}
			break;
		case 7:
			if (MediaScanner.getInstance(this).isRunning())
				MediaScanner.getInstance(this).cancel();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs before each menu display: both items are removed and one is added back, stop while a
	 * scan runs and refresh otherwise. Pick mode gets neither item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!isPickMode) {
			menu.removeItem(4);
			menu.removeItem(7);
			if (MediaScanner.getInstance(this).isRunning()) {
				menu.add(0, 7, 1, getString(R.string.stop)).setIcon(
						R.drawable.stop_icon);
			} else {
				menu.add(0, 4, 1, getString(R.string.refresh)).setIcon(
						R.drawable.refresh_icon);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Posts 4 and 5 again so the screen is redrawn from the shared holders, which callbacks may
	 * have changed while away. It then registers for mount events and schedules resumeRunnable at
	 * once; removing it first keeps only one copy pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(FileManagerApplication.getAdapter() != null) {
			HandlerUtil.sendEmptyMessage(handler, 5);
		}
		if(FileManagerApplication.getListAdapter() != null) {
			HandlerUtil.sendEmptyMessage(handler, 4);
		}
		MountCallbackHolder.getInstance().setCallback(this);
		handler.removeCallbacks(resumeRunnable);
		handler.postDelayed(resumeRunnable, 0L);
	}

	/**
	 * Reverses the mount registration from onResume, so a mount change while stopped starts no
	 * reload.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		arrowImage.removeCallbacks(arrowRunnable);
		if (arrowAnimation != null)
			arrowAnimation.stop();
		MountCallbackHolder.getInstance().setCallback(null);
	}

	/**
	 * While the popup shows, any touch only dismisses it. Otherwise a gesture is tracked: down at
	 * y=400, a move, then up at y=350 gives 50 > 20 and opens the popup, while up at y=390 does
	 * not. Returns true in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (storageWindow != null && storageWindow.isShowing()
				&& !isFinishing()) {
			storageWindow.dismiss();
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isScrolling = false;
				touchDownY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isScrolling = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				touchUpY = event.getY();
				// an upward swipe opens the storage details
				if (touchDownY - touchUpY > 20 && isScrolling)
					showStoragePopup();
			}
		}
		return true;
	}

	/**
	 * Worker body. It cancels a running scan, then reads the statistics row while holding
	 * AppConstants.lock. The finally block releases the lock, posts 4, 1 and 5, registers this
	 * activity with the scanner, and posts 8 when the card is present, pick mode is off and no
	 * scan is running.
	 */
	@Override
	public void run() {
		try {
			if (MediaScanner.getInstance(getBaseContext()).isRunning())
				MediaScanner.getInstance(getBaseContext()).cancel();

			AppConstants.lock.lock();
			categoryLoader.open();
			cursor = categoryLoader.queryStatistics();
			// With no row, the fields keep their earlier values, which are zero on a new instance.
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// moveToNext from the start position already lands on the first row, and
					// moveToFirst places the cursor there again.
					cursor.moveToFirst();
					documentSize = cursor.getLong(1);
					apkSize = cursor.getLong(2);
					archiveSize = cursor.getLong(3);
					photoSize = cursor.getLong(4);
					musicSize = cursor.getLong(5);
					videoSize = cursor.getLong(6);
					trashSize = cursor.getLong(7);

					documentCount = cursor.getInt(8);
					apkCount = cursor.getInt(9);
					archiveCount = cursor.getInt(10);
					photoCount = cursor.getInt(11);
					musicCount = cursor.getInt(12);
					videoCount = cursor.getInt(13);
					applicationCount = cursor.getInt(14);
					downloadCenterCount = cursor.getInt(15);
					favoritesCount = cursor.getInt(16);
				}
				cursor.close();
			}
			categoryLoader.close();

			// Download and favorites counts are not checked: zero files in the seven listed
			// categories with 3 favorites still sets isEmpty and posts 10.
			if (documentCount == 0 && apkCount == 0 && archiveCount == 0
					&& photoCount == 0 && musicCount == 0 && videoCount == 0
					&& applicationCount == 0) {
				isEmpty = true;
				HandlerUtil.sendEmptyMessage(handler, 10);
			}
			// New holders replace the shared ones, so readers see the database values until
			// scanner callbacks overwrite them.
			FileManagerApplication.setAdapter(new LayoutSpacing(documentCount, apkCount, archiveCount, photoCount,
					musicCount, videoCount, applicationCount, downloadCenterCount, favoritesCount));
			FileManagerApplication.setListAdapter(new StorageStats(documentSize, apkSize, archiveSize,
					photoSize, videoSize, musicSize));

			HandlerUtil.sendEmptyMessage(handler, 4);
			HandlerUtil.sendEmptyMessage(handler, 5);
			Thread.sleep(100);
		} catch (Exception ex) {
			// Failures are only logged; the finally block still posts its messages with whatever
			// values were set before the failure.
			Log.e(tag, "Exception", ex);
		} finally {
			AppConstants.lock.unlock();
			HandlerUtil.sendEmptyMessage(handler, 4);
			HandlerUtil.sendEmptyMessage(handler, 1);
			HandlerUtil.sendEmptyMessage(handler, 5);
			// Passes the isEmpty result from above when registering this activity as the scanner
			// callback.
			MediaScanner.getInstance(this).setCallback(this, isEmpty);

			if (StorageUtils.isSdcardAvailable()
					&& !isPickMode
					&& !MediaScanner.getInstance(getBaseContext())
							.isRunning()) {
				HandlerUtil.sendEmptyMessage(handler, 8);
			}
		}
	}

	private final String tag = "CategoriesBrowserActivity";
	/**
	 * Runnables created once with this activity; onResume schedules resumeRunnable, and onCreate
	 * posts arrowRunnable on the arrow view.
	 */
	Runnable updateRunnable = new CategoriesRefreshTask(this);

	private Runnable arrowRunnable = new BackgroundAnimationStarter(this);

	private Runnable resumeRunnable = new PeriodicStatusTask(this);
}
