/*
 * Foreground service that keeps a notification showing internal and SD card free/total space plus
 * six per-category sizes, and schedules background storage scans. onCreate builds the notification
 * and loads saved statistics and layout values from FileDatabase into FileManagerApplication when
 * none are loaded yet. It also registers StorageReceiver for media events and starts an
 * SdCardObserver on the external storage root from a separate thread. onStart either refreshes the
 * notification, when the ExtraUpdateIconInfo extra asks for it, or posts PeriodicScanTask. That
 * task starts a PathSaver thread at most once per two-hour interval, tracked in static fields
 * shared by every run.
 */
package com.mirovik.star.filemanager.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.observer.SdCardObserver;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.PathSaver;
import com.mirovik.star.filemanager.util.ForegroundHelper;
import com.mirovik.star.filemanager.util.StorageInfo;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;

public class FileManagerSerivce extends Service {
	private final String tag = "FileManagerSerivce";
	/**
	 * Returned by onBind; LocalBinder only holds a reference to this service.
	 */
	private final IBinder binder = new LocalBinder(this);
	private FileManagerApplication application;
	Notification notification;
	private CharSequence appName;
	private PendingIntent contentIntent;
	RemoteViews remoteViews;

	private IntentFilter mediaFilter;
	private StorageReceiver storageReceiver;
	
	/**
	 * Replaced by PeriodicScanTask each time it starts a scan.
	 */
	PathSaver storageScanner;
	Thread scanThread;
	/**
	 * Created in onCreate only when the SD card is available, so it stays null otherwise.
	 */
	SdCardObserver fileWatcher;
	private Runnable watchTask = new WatchStarter(this);
	ForegroundHelper notificationHelper;
	private boolean firstScan = true;
	
	/**
	 * Service fields are initialised on the main thread, so scanTask and the Thread creation
	 * inside it run there.
	 */
	Handler handler = new Handler();
	Runnable scanTask = new PeriodicScanTask(this);
	/**
	 * Static, so it outlives a destroyed and recreated service within the same process; 0 means no
	 * baseline has been set yet.
	 */
	static long lastScanTime = 0;
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms, i.e. two hours both between scans and between checks.
	 */
	static long scanInterval = 2 * 60 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Fills every notification field and reposts it, but only once FileManagerApplication has a
	 * list adapter; before that nothing is changed or sent.
	 */
	private void updateNotification() {
		if (null != FileManagerApplication.getListAdapter()) {
			long phoneAvailableStorage = getAvailableStorage();
			long phoneTotalStorage = getTotalStorage();
			remoteViews.setTextViewText(R.id.phoneStorageState, String.format(
					"%s/%s",
					Formatter.formatFileSize(this, phoneAvailableStorage),
					Formatter.formatFileSize(this, phoneTotalStorage)));
			remoteViews.setTextViewText(
					R.id.sdcardStorageState,
					String.format(
							"%s/%s",
							Formatter.formatFileSize(this,
									StorageInfo.getAvailableStorage()),
							Formatter.formatFileSize(this, StorageInfo.getTotalStorage())));
			remoteViews.setViewVisibility(R.id.storage1LinearLayout,
					View.VISIBLE);
			remoteViews.setViewVisibility(R.id.storage2LinearLayout,
					View.VISIBLE);
			// The six category lines read the adapter's total, used, free, cached, reserved and
			// buffered values, in that order.
			remoteViews.setTextViewText(R.id.documentText, String.format(
					"%s:%s",
					getString(R.string.document),
					Formatter.formatFileSize(this, FileManagerApplication
							.getListAdapter().getTotal())));
			remoteViews.setTextViewText(R.id.apkText,
					String.format("%s:%s", getString(R.string.apk),
							Formatter.formatFileSize(this, FileManagerApplication.getListAdapter().getUsed())));
			remoteViews.setTextViewText(R.id.archiveText,
					String.format("%s:%s", getString(R.string.archive),
							Formatter.formatFileSize(this, FileManagerApplication.getListAdapter().getFree())));
			remoteViews.setTextViewText(R.id.photoText,
					String.format("%s:%s", getString(R.string.photo),
							Formatter.formatFileSize(this, FileManagerApplication.getListAdapter().getCached())));
			remoteViews.setTextViewText(R.id.musicText,
					String.format("%s:%s", getString(R.string.music),
							Formatter.formatFileSize(this, FileManagerApplication.getListAdapter().getReserved())));
			remoteViews.setTextViewText(R.id.videoText,
					String.format("%s:%s", getString(R.string.video),
							Formatter.formatFileSize(this, FileManagerApplication.getListAdapter().getBuffered())));
			// Reposting under the same id, the app name string resource, replaces the shown
			// notification instead of adding a second one.
			notificationHelper.getNotificationManager().notify(R.string.app_name, notification);
		}
	}
	
    // 获取全部空间：
    static long getTotalStorage() {
    	 // Both factors are widened to long before multiplying, so volumes above 2 GB don't
    	 // overflow. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes. If
    	 // StatFs throws, 0 is returned.
    	 long total = 0L;
    	 try {
    		StatFs statfs = new StatFs(Environment
	 	              .getDataDirectory().getPath());
 	         // 获取UNIX系统的块的尺寸
	        final long blockSize = statfs.getBlockSize();
	         // 获取所有块的数量
	        final long totalBlocks = statfs.getBlockCount();
	        total = totalBlocks * blockSize;
    	 } catch(Exception ex) {
    		 
    	 }
         
        return total;   
    }
    
    // 获取可用空间：
    static long getAvailableStorage() {
    	// Same calculation with the blocks available to applications rather than all blocks; it
    	// likewise returns 0 if StatFs fails.
    	long available = 0L;
    	try {
    		StatFs statfs = new StatFs(Environment.getDataDirectory()
	                    .getPath());
    		final long blockSize = statfs.getBlockSize();
	        final long availableBlocks = statfs.getAvailableBlocks();
	        available = availableBlocks * blockSize;
    	} catch(Exception ex) {
    		
    	}
        return available;
    }

	// Refreshes only the phone and SD card storage lines of the notification
	void updateStorageState() {
		// Skips the update when called before onCreate has built the views and the helper.
		if (remoteViews != null && notificationHelper != null) {
			remoteViews.setTextViewText(R.id.phoneStorageState, String.format(
					"%s/%s", Formatter.formatFileSize(this, getAvailableStorage()),
					Formatter.formatFileSize(this, getTotalStorage())));
			remoteViews.setTextViewText(R.id.sdcardStorageState, String.format(
					"%s/%s",
					Formatter.formatFileSize(this, StorageInfo.getAvailableStorage()),
					Formatter.formatFileSize(this, StorageInfo.getTotalStorage())));
			notificationHelper.getNotificationManager().notify(R.string.app_name, notification);
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		
		mediaFilter = new IntentFilter();
		storageReceiver = new StorageReceiver(this);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry the volume as a file: URI, so without this scheme the filter
        // would match none of them.
        mediaFilter.addDataScheme("file");

		application = (FileManagerApplication) getApplication();
		notificationHelper = new ForegroundHelper(this);
		appName = getText(R.string.app_name);
		notification = new Notification(
				R.drawable.sd, appName, System.currentTimeMillis());

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notificationlayout);
		notification.contentView = remoteViews;
		Intent notificationIntent = new Intent(this, FileManagerActivity.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				0);

		notification.contentIntent = contentIntent;

		remoteViews.setTextViewText(R.id.phoneStorageState, String.format(
				"%s/%s", Formatter.formatFileSize(this, getAvailableStorage()),
				Formatter.formatFileSize(this, getTotalStorage())));
		remoteViews.setTextViewText(R.id.sdcardStorageState, String.format(
				"%s/%s",
				Formatter.formatFileSize(this, StorageInfo.getAvailableStorage()),
				Formatter.formatFileSize(this, StorageInfo.getTotalStorage())));

		// Foreground is entered before the database read below, so the notification appears even
		// if that read fails.
		notificationHelper.startForeground2(notification);
		
		// Once the list adapter is set, later onCreate calls in the same process skip this whole
		// block.
		if (null == FileManagerApplication.getListAdapter()) {
			try {
				long total = 0;
				long used = 0;
				long free = 0;
				long cached = 0;
				long buffered = 0;
				long reserved = 0;
				int paddingTop = 0;
				int paddingLeft = 0;
				int paddingRight = 0;
				int paddingBottom = 0;
				int layoutTop = 0;
				int layoutLeft = 0;
				int layoutRight = 0;
				int layoutBottom = 0;
				int direction = 0;

				FileDatabase pathDB = new FileDatabase(this);
				if (MediaScanner.getInstance(getBaseContext()).isRunning()) {
					MediaScanner.getInstance(getBaseContext()).cancel();
				}
				
				// Held until the finally block, which releases it even when the query or adapter
				// construction throws.
				AppConstants.lock.lock();
				pathDB.open();
				Cursor cursor = pathDB.queryStatistics();
				if (null != cursor) {
					// Only the first row is read. With an empty table every value stays 0, and
					// zero-valued adapters are installed below.
					if (cursor.moveToNext()) {
						cursor.moveToFirst();
						// Columns 1 to 6 hold the six sizes; columns 8 to 16 hold layout, padding
						// and direction.
						total = cursor.getLong(1);
						used = cursor.getLong(2);
						free = cursor.getLong(3);
						cached = cursor.getLong(4);
						reserved = cursor.getLong(5);
						buffered = cursor.getLong(6);
						cursor.getLong(7);
						layoutTop = cursor.getInt(8);
						layoutLeft = cursor.getInt(9);
						layoutRight = cursor.getInt(10);
						layoutBottom = cursor.getInt(11);
						paddingTop = cursor.getInt(12);
						paddingLeft = cursor.getInt(13);
						paddingRight = cursor.getInt(14);
						paddingBottom = cursor.getInt(15);
						direction = cursor.getInt(16);
					}
					cursor.close();
				}
                if (null == FileManagerApplication.getAdapter()) {
                    FileManagerApplication.setAdapter(new LayoutSpacing());
                }
               
                if (null == FileManagerApplication.getListAdapter()) {
	                FileManagerApplication
					.setListAdapter(new StorageStats());
                }
		        // These always overwrite whatever adapters were set just above, so the loaded
		        // values, or zeros, end up in FileManagerApplication.
		        FileManagerApplication.setAdapter(new LayoutSpacing(layoutTop,
				layoutLeft, layoutRight, layoutBottom, paddingTop, paddingLeft,
				paddingRight, paddingBottom, direction));
		        FileManagerApplication
				.setListAdapter(new StorageStats(total, used, free,
						cached, buffered, reserved));

				pathDB.close();
			} catch (Exception ex) {
				Log.e(tag, "Exception", ex);
			} finally {
				AppConstants.lock.unlock();				
			}
		}

		// Runs whether or not loading succeeded, and does nothing if the list adapter is still
		// null.
		updateNotification();

		try {
			// Registration failures are logged, not thrown; onDestroy likewise catches and logs
			// failures to unregister.
			registerReceiver(storageReceiver, mediaFilter);
		} catch(Exception ex) {
			Log.e(tag, "Exception", ex);
		}
		
		// fileWatcher is only created in this branch, and WatchStarter calls startWatching on it
		// from a new thread.
		if (StorageUtils.isSdcardAvailable()) {
			File sdcard = Environment.getExternalStorageDirectory();
			fileWatcher = new SdCardObserver(sdcard.getAbsolutePath(), this);
			new Thread(watchTask).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notificationHelper.stopForeground();
		try {
			unregisterReceiver(storageReceiver);
		} catch(Exception ex) {
			Log.e(tag, "Exception", ex);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A start with ExtraUpdateIconInfo true only refreshes the notification. Any other start,
		// including a null intent, posts a scan check one second later, and each such start posts
		// another scanTask run without removing earlier ones.
		if (intent != null && intent.getBooleanExtra("ExtraUpdateIconInfo", false)) {
			updateNotification();
		} else {
			// The first start sets the baseline, so the first real scan happens about two hours
			// later rather than at once.
			if(lastScanTime == 0){
				lastScanTime = System.currentTimeMillis();
			}
			handler.postDelayed(scanTask, 1000);
		}
	}
}
