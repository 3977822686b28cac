/*
 * Keeps running totals of documents, APKs, archives, images, audio, video, launcher entries,
 * download entries and favorites on shared storage, and reports them to a progress callback and a
 * statistics table. run() does one pass on a worker thread started by start(): it rebuilds each
 * total from MediaStore, the app's FileDatabase and a few known folders, and prunes database rows
 * whose files are gone. It then walks the storage tree to register files not yet known, counts
 * audio and video again and saves the totals. All counters and sizes are fields of the singleton,
 * zeroed at the start of each pass and raised by the count and record methods as they go. After a
 * pass that got past the storage checks, unless stop() was called, rescanRunnable is posted to the
 * main looper for one hour later.
 */
package com.mirovik.star.filemanager.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.util.ImageUtil;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaScanner
		implements Runnable
{
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static MediaScanner instance;
	private Context context;
	private final boolean debugEnabled;
	/**
	 * The context passed on the first call is kept for the life of the singleton, and contexts
	 * passed later are ignored; the constructor runs on the calling thread and checks several
	 * directories on disk.
	 */
	public static MediaScanner getInstance(Context context)
	{
		if (instance == null) {
			instance = new MediaScanner(context);
		}
		return instance;
	}

	private final String logTag;

	/**
	 * Root handed to the final scanPath call; it becomes /mnt when a writable /mnt/sdcard2 or
	 * /mnt/internal_sd exists, so that walk starts above every mount under /mnt.
	 */
	private File storageRoot;
	/**
	 * Holds only the thread from the latest start(); stop() drops the reference but neither
	 * interrupts nor joins the thread.
	 */
	private Thread worker;
	/**
	 * True only between the storage checks and the finally block of run(), so isRunning() reads
	 * false during an early exit.
	 */
	private volatile boolean running;
	/**
	 * Polled by run() and by the scan and count methods between steps; run() clears it at the
	 * start and at the end of each pass.
	 */
	private volatile boolean cancelled;
	/**
	 * Set by stop() and cleared by start(); run() reads it after its finally block to decide
	 * whether to post the next pass.
	 */
	private volatile boolean stopped;
	private Handler handler;
	/**
	 * Gates only the per-category summary updates; the per-file updates in the record and scan
	 * methods fire whenever callback is set.
	 */
	private boolean notifyProgress;

	/**
	 * These cursor fields are shared by the count and the record methods; each method reassigns
	 * and closes its own cursor before returning, and all of them run in sequence on the worker
	 * thread.
	 */
	private Cursor docCursor;
	private Cursor apkCursor;
	private Cursor archiveCursor;
	private Cursor miscCursor;
	private Cursor videoCursor;
	private Cursor summaryCursor;
	private Pattern quotePattern;
	private Matcher pathMatcher;
	/**
	 * Last snapshots sent out: nine counts for onItemUpdated, six sizes for onStatsReady or
	 * onItemAdded.
	 */
	private LayoutSpacing scanCounts;
	private StorageStats progressSizes;
	/**
	 * Compared with each walked path by exact string equality, so only these exact Android/data
	 * folders are skipped, together with everything beneath them.
	 */
	private String androidDataPath;
	private String sdcard2AndroidDataPath;
	private String internalAndroidDataPath;
	/**
	 * The longs are byte totals and the ints are item counts for the current pass; resetCounters
	 * zeroes all fifteen.
	 */
	private long docSize;
	private long apkSize;
	private long archiveSize;
	private long imageSize;
	private long videoSize;
	private long audioSize;
	private int docCount;
	private int apkCount;
	private int archiveCount;
	private int imageCount;
	private int audioCount;
	private int videoCount;
	private int appCount;
	private int downloadCount;
	private int miscCount;
	private  File dcimDir;
	private  File sdcard2DcimDir;
	private  File internalDcimDir;

	/**
	 * downloadDir, musicDir and moviesDir are walked by scanPath; the download and bluetooth
	 * folders on all three mounts also feed downloadCount.
	 */
	private  File downloadDir;
	private  File musicDir;
	private  File moviesDir;
	private  File bluetoothDir;
	private  File sdcard2BluetoothDir;
	private  File sdcard2DownloadDir;
	private File internalBluetoothDir;
	private File internalDownloadDir;

	/**
	 * When set, size snapshots go to its onStatsReady instead of callback.onItemAdded, and it also
	 * gets onSizesUpdated at the end of a pass.
	 */
	private StatsCallback listener;
	private FileDatabase database;

	private ScanProgressListener callback;

	/**
	 * Posted after each pass and removed by stop(); created once here with a reference back to
	 * this scanner.
	 */
	private Runnable rescanRunnable;

	/**
	 * Every directory is resolved once, here, so folders that appear or are renamed later are not
	 * seen by this instance.
	 */
	private MediaScanner(Context context)
	{
		this.debugEnabled = false;
		this.logTag = "ScanMediaHandler";
		// The hourly rescans are posted to the main looper, whichever thread calls getInstance first.
		this.handler = new Handler(Looper.getMainLooper());
		this.notifyProgress = false;
		this.quotePattern = Pattern.compile("'");
		this.androidDataPath = "";
		this.sdcard2AndroidDataPath = "";
		this.internalAndroidDataPath = "";
		this.dcimDir = null;
		this.sdcard2DcimDir = null;
		this.internalDcimDir = null;
		this.downloadDir = null;
		this.musicDir = null;
		this.moviesDir = null;
		this.rescanRunnable = (new RescanRunnable(this));
		this.context = context;
		// The default root is the external storage directory; either extra mount, if it exists and
		// is writable, switches the root to /mnt, so with a writable /mnt/internal_sd the final
		// walk starts at /mnt and reaches both mounts beneath it.
		this.storageRoot = Environment.getExternalStorageDirectory();
		File sdcard2 = new File("/mnt/sdcard2");
		if ((sdcard2.exists()) && (sdcard2.canWrite())) {
			this.storageRoot = new File("/mnt");
		}
		File internalSd = new File("/mnt/internal_sd");
		if ((internalSd.exists()) && (internalSd.canWrite())) {
			this.storageRoot = new File("/mnt");
		}
		// These three paths are fixed under /mnt even when storageRoot is the external storage
		// directory, so the exclusion only matches when walked paths begin with these same
		// prefixes.
		this.androidDataPath = new File("/mnt/sdcard", "Android/data").getAbsolutePath();
		this.sdcard2AndroidDataPath = new File("/mnt/sdcard2", "Android/data").getAbsolutePath();
		this.internalAndroidDataPath = new File("/mnt/internal_sd", "Android/data").getAbsolutePath();
		this.database = new FileDatabase(context);
		// getExternalStoragePublicDirectory exists from API level 8, one above ECLAIR_MR1, so
		// older systems fall back to hard-coded /mnt/sdcard folders.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			this.dcimDir = Environment.getExternalStoragePublicDirectory("DCIM");
			this.downloadDir = Environment.getExternalStoragePublicDirectory("Download");
			this.musicDir = Environment.getExternalStoragePublicDirectory("Music");
			this.moviesDir = Environment.getExternalStoragePublicDirectory("Movies");
		}
		else
		{
			this.dcimDir = new File("/mnt/sdcard/DCIM");
			this.downloadDir = new File("/mnt/sdcard/Download");
			// The capitalised folder is tried first and the lower-case name is kept as a fallback
			// even if it does not exist either; later exists() checks skip it then.
			if (!this.downloadDir.exists()) {
				this.downloadDir = new File("/mnt/sdcard/download");
			}
			this.musicDir = new File("/mnt/sdcard/Music");
			this.moviesDir = new File("/mnt/sdcard/Movies");
		}
		this.bluetoothDir = new File("/mnt/sdcard/bluetooth");
		this.sdcard2BluetoothDir = new File("/mnt/sdcard2/bluetooth");
		this.sdcard2DownloadDir = new File("/mnt/sdcard2/Download");
		this.internalBluetoothDir = new File("/mnt/internal_sd/bluetooth");
		this.internalDownloadDir = new File("/mnt/internal_sd/Download");
		if (!this.sdcard2DownloadDir.exists()) {
			this.sdcard2DownloadDir = new File("/mnt/sdcard2/download");
		}
		File sdcard2Dcim = new File("/mnt/sdcard2/DCIM");
		// sdcard2DcimDir stays null unless its folder exists now; run() checks for null before
		// walking it.
		if (sdcard2Dcim.exists()) {
			this.sdcard2DcimDir = sdcard2Dcim;
		}
		File internalDcim = new File("/mnt/internal_sd/DCIM");
		if (internalDcim.exists())
		{
			this.internalDcimDir = internalDcim;
			return;
		}
	}

	/**
	 * Sleeps on the worker thread between progress updates; an interrupt ends the sleep early, its
	 * stack trace is printed and the pass goes on.
	 */
	private static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
			return;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recursive walk that registers new files by extension. Nothing happens when storage is
	 * unavailable, the file is null or missing, the pass is cancelled or the path holds a single
	 * quote. A directory is name-filtered, its children are listed with DocumentFileFilter, each
	 * child file is dispatched by extension and each child directory is walked by a recursive
	 * call.
	 */
	private void scanPath(File file)
	{
		if ((StorageUtils.isSdcardAvailable()) && (file != null) && (file.exists()) && (!cancelled))
		{
			// paths containing a single quote are skipped, they would break the media queries
			this.pathMatcher = this.quotePattern.matcher(file.getAbsolutePath());
			if (!this.pathMatcher.find())
			{
				// Reached only when scanPath is given a file directly; child files of a walked
				// directory are dispatched by the loop further down instead.
				if (!file.isDirectory())
				{
					if (!cancelled)
					{
						String fileName = file.getName().toLowerCase();
						String filePath = file.getAbsolutePath().toLowerCase();

						// Substring tests on the whole lower-cased path, not just the name:
						// /mnt/sdcard/Books/catalog.pdf is rejected because catalog contains log,
						// and so is any file under a folder named Templates, which contains temp.
						boolean isCacheNameCheck = filePath.indexOf("cache") >= 0;
						boolean isTempNameCheck = filePath.indexOf("temp") >= 0;
						boolean isThumbNameCheck = filePath.indexOf("thumb") >= 0;
						boolean isLogNameCheck = filePath.indexOf("log") >= 0;
						boolean isBugNameCheck = filePath.indexOf("bug") >= 0;

						if (
								(!".thumbnails".equals(fileName))
										&&
										(!(fileName.startsWith("snapshot")))
										&&
										(!(fileName.equals("snapshot")))
										&&
										(!file.isHidden())
										&&
										(!androidDataPath.equals(file.getAbsolutePath()))
										&&
										(!sdcard2AndroidDataPath.equals(file.getAbsolutePath()))
										&&
										(!internalAndroidDataPath.equals(file.getAbsolutePath()))
										&&
										(!isCacheNameCheck)
										&&
										(!isTempNameCheck)
										&&
										(!isThumbNameCheck)
										&&
										(!isBugNameCheck)
										&&
										(!isLogNameCheck)
						)
						{
							// The first matching extension wins, so .jar files count as archives.
							if (fileName.toLowerCase().matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$"))
							{
								if ((!file.isHidden()) && (file.length() > 0L)) {
									recordArchive(file.getAbsolutePath(), file.length());
								}
							}
							else if (fileName.matches("^.+\\.(apk)$"))
							{
								if ((!file.isHidden()) && (file.length() > 0L)) {
									recordApk(file.getAbsolutePath(), file.length());
								}
							}
							else if (fileName.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$"))
							{
								if ((!file.isHidden()) && (file.length() > 0L)) {
									recordDocument(file.getAbsolutePath(), file.length());
								}
							}
							else if (fileName.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$"))
							{
								// Images must be larger than 10240 bytes, so image files of 10 KB
								// or less are left out; every other type only needs a non-empty
								// file.
								if ((!file.isHidden()) && (file.length() > 10240L)) {
									scanImageFile(file.getAbsolutePath(), file.length());
								}
							}
							else if (fileName.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$"))
							{
								if ((!file.isHidden()) && (file.length() > 0L))
								{
									String absolutePath = file.getAbsolutePath();
									file.length();
									// Audio files are not counted here; a file MediaStore lacks is
									// only handed to the system media scanner, and the final
									// countAudios call counts whatever MediaStore holds by then.
									scanAudioFile(absolutePath);
								}
							}
							else if (
									(fileName.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$"))
											&&
											(!file.isHidden())
											&&
											(file.length() > 0L)
									)
							{
								file.length();
								// Video files are not counted here either; scanVideoFile only adds
								// database rows, which the second countVideos call in run()
								// counts.
								scanVideoFile(file);
							}
						}
					}
				}
				else
				{

					String fileName = file.getName().toLowerCase();
					String filePath = file.getAbsolutePath().toLowerCase();

					// The same filters as for a single file, applied to the directory path: a
					// folder such as /mnt/sdcard/blog fails the log test and its whole subtree is
					// skipped.
					boolean isCacheNameCheck = filePath.indexOf("cache") >= 0;
					boolean isTempNameCheck = filePath.indexOf("temp") >= 0;
					boolean isThumbNameCheck = filePath.indexOf("thumb") >= 0;
					boolean isLogNameCheck = filePath.indexOf("log") >= 0;
					boolean isBugNameCheck = filePath.indexOf("bug") >= 0;

					if (
							(!".thumbnails".equals(fileName))
									&&
									(!(fileName.startsWith("snapshot")))
									&&
									(!(fileName.equals("snapshot")))
									&&
									(!file.isHidden())
									&&
									(!androidDataPath.equals(file.getAbsolutePath()))
									&&
									(!sdcard2AndroidDataPath.equals(file.getAbsolutePath()))
									&&
									(!internalAndroidDataPath.equals(file.getAbsolutePath()))
									&&
									(!isCacheNameCheck)
									&&
									(!isTempNameCheck)
									&&
									(!isThumbNameCheck)
									&&
									(!isBugNameCheck)
									&&
									(!isLogNameCheck)
					)
					{
						// A null listing, which listFiles returns on an I/O error, or an empty one
						// ends the walk of this folder.
						File[] children = file.listFiles(new DocumentFileFilter(this));
						if ((children != null) && (children.length != 0))
						{
							for (int j = 0; j < children.length; j++)
							{
								File child = children[j];
								// Cancel is checked again for each child so that cancel() stops a
								// deep walk at the next entry rather than after the whole folder.
								if (cancelled) {
									return;
								}
								this.pathMatcher = this.quotePattern.matcher(child.getAbsolutePath());
								if (this.pathMatcher.find()) {
									continue;
								}
								// Child files are not put through the cache, temp, thumb, log and
								// bug tests on their own names: inside an accepted folder,
								// catalog.pdf is recorded as a document.
								if (!child.isDirectory())
								{
									String childName = child.getName().toLowerCase();
									if (childName.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$"))
									{
										if ((!child.isHidden()) && (child.length() > 0L)) {
											recordArchive(child.getAbsolutePath(), child.length());
										}
									}
									else if (childName.matches("^.+\\.(apk)$"))
									{
										if ((!child.isHidden()) && (child.length() > 0L)) {
											recordApk(child.getAbsolutePath(), child.length());
										}
									}
									else if (childName.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$"))
									{
										if ((!child.isHidden()) && (child.length() > 0L)) {
											recordDocument(child.getAbsolutePath(), child.length());
										}
									}
									else if (childName.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$"))
									{
										if ((!child.isHidden()) && (child.length() > 10240L)) {
											scanImageFile(child.getAbsolutePath(), child.length());
										}
									}
									else if (childName.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$"))
									{
										if ((!child.isHidden()) && (child.length() > 0L))
										{
											String absolutePath = child.getAbsolutePath();
											child.length();
											scanAudioFile(absolutePath);
										}
									}
									else if (childName.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$"))
									{
										if ((!child.isHidden()) && (child.length() > 0L))
										{
											child.length();
											scanVideoFile(child);
										}
									}
									else if (childName.equals(".nomedia")) {
										return;
									}
								}
								else
								{
									if (cancelled) {
										return;
									}
									scanPath(child);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks the path up in MediaStore's external audio table by exact _data match; paths reach
	 * here only without single quotes, which lets the path sit inside the quoted literal of the
	 * selection.
	 */
	private void scanAudioFile(String path)
	{
		String[] projection = new String[2];
		projection[0] = "_id";
		projection[1] = "_data";
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_data='" + path + "'", null, null);
		if (cursor != null)
		{
			if (cursor.getCount() == 0)
			{
				// When MediaStore has no row, a scan request is broadcast for the file; counters
				// stay unchanged because audio is counted again from MediaStore at the end of the
				// pass.
				this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
				// Progress is still reported, with unchanged counts, followed by a 5 ms sleep;
				// this per-file update happens whenever a callback is set, whatever notifyProgress
				// holds.
				if (this.callback != null)
				{
					this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
					this.callback.onItemUpdated(this.scanCounts);
					this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
					if (this.listener != null) {
						this.listener.onStatsReady(this.progressSizes);
					} else {
						this.callback.onItemAdded(this.progressSizes);
					}
					pause(5L);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Registers an archive in FileDatabase when no row has the same path. Counts already include
	 * the rows countArchives found earlier in the pass, so only a new row adds: 3 known archives
	 * of 30 MB plus a new 2 MB zip give archiveCount 4 and archiveSize 32 MB. A null cursor skips
	 * the file.
	 */
	private void recordArchive(String path, long size)
	{
		this.archiveCursor = this.database.findArchiversByPath(path);
		if (this.archiveCursor != null)
		{
			if (this.archiveCursor.getCount() == 0)
			{
				this.database.insertArchiver(path);
				this.archiveCount = (1 + this.archiveCount);
				this.archiveSize += size;
				if (this.callback != null)
				{
					this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
					this.callback.onItemUpdated(this.scanCounts);
					this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
					if (this.listener != null) {
						this.listener.onStatsReady(this.progressSizes);
					} else {
						this.callback.onItemAdded(this.progressSizes);
					}
					// With a callback set, each newly registered file costs 5 ms, so a walk that
					// finds 1,000 new files spends at least 5 seconds in these sleeps.
					pause(5L);
				}
			}
			this.archiveCursor.close();
		}
	}

	/**
	 * Adds a database row only when neither MediaStore nor FileDatabase has one for this exact
	 * path, so videos MediaStore already knows are not added to the database.
	 */
	private void scanVideoFile(File file)
	{
		// camera recordings named recording*.3gp are skipped
		if ((!file.getName().startsWith("recording")) || (!file.getName().endsWith(".3gp")))
		{
			String[] projection = new String[2];
			projection[0] = "_id";
			projection[1] = "_data";
			Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data='" + file.getAbsolutePath() + "'", null, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					String path = file.getAbsolutePath();
					this.videoCursor = this.database.findVideosByPath(path);
					if (this.videoCursor != null)
					{
						if (this.videoCursor.getCount() == 0)
						{
							// Counters are not touched; the second countVideos call in run()
							// counts this row along with the MediaStore entries.
							this.database.insertVideo(path, 0);
							if (this.callback != null)
							{
								this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
								this.callback.onItemUpdated(this.scanCounts);
								this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
								if (this.listener != null) {
									this.listener.onStatsReady(this.progressSizes);
								} else {
									this.callback.onItemAdded(this.progressSizes);
								}
								pause(5L);
							}
						}
						this.videoCursor.close();
					}
				}
				cursor.close();
			}
		}
	}

	/**
	 * Same pattern as recordArchive for documents, inserting with a second argument of 0 and
	 * adding to docCount and docSize.
	 */
	private void recordDocument(String path, long size)
	{
		this.docCursor = this.database.findDocumentsByPath(path);
		if (this.docCursor != null)
		{
			if (this.docCursor.getCount() == 0)
			{
				this.database.insertDocument(path, 0);
				this.docCount = (1 + this.docCount);
				this.docSize += size;
				if (this.callback != null)
				{
					this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
					this.callback.onItemUpdated(this.scanCounts);
					this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
					if (this.listener != null) {
						this.listener.onStatsReady(this.progressSizes);
					} else {
						this.callback.onItemAdded(this.progressSizes);
					}
					pause(5L);
				}
			}
			this.docCursor.close();
		}
	}

	/**
	 * Same pattern as recordArchive for APK files, using the APK archiver table calls and adding
	 * to apkCount and apkSize.
	 */
	private void recordApk(String path, long size)
	{
		this.apkCursor = this.database.findApkArchiversByPath(path);
		if (this.apkCursor != null)
		{
			if (this.apkCursor.getCount() == 0)
			{
				this.database.insertApkArchiver(path);
				this.apkCount = (1 + this.apkCount);
				this.apkSize += size;
				if (this.callback != null)
				{
					this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
					this.callback.onItemUpdated(this.scanCounts);
					this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
					if (this.listener != null) {
						this.listener.onStatsReady(this.progressSizes);
					} else {
						this.callback.onItemAdded(this.progressSizes);
					}
					pause(5L);
				}
			}
			this.apkCursor.close();
		}
	}

	/**
	 * Inserts a MediaStore row holding only the _data path for an image MediaStore lacks, then
	 * adds it to imageCount and imageSize on top of the totals from the image pass in run().
	 */
	private void scanImageFile(String path, long size)
	{
		String[] projection = new String[2];
		projection[0] = "_id";
		projection[1] = "_data";
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data='" + path + "'", null, null);
		if (cursor != null)
		{
			// size > 0 always holds when called from scanPath, which passes only images over
			// 10240 bytes.
			if ((cursor.getCount() == 0) && (size > 0L))
			{
				ContentValues values = new ContentValues();
				values.put("_data", path);
				this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				this.imageCount = (1 + this.imageCount);
				this.imageSize += size;
				if (this.callback != null)
				{
					this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
					this.callback.onItemUpdated(this.scanCounts);

					this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
					if (this.listener != null) {
						this.listener.onStatsReady(this.progressSizes);
					} else {
						this.callback.onItemAdded(this.progressSizes);
					}
					pause(5L);
				}
			}
			cursor.close();
		}
	}

	/**
	 * run() calls this on every path, the early exits included, so a failed storage check leaves
	 * all totals at zero.
	 */
	private void resetCounters()
	{
		this.docSize = 0L;
		this.apkSize = 0L;
		this.archiveSize = 0L;
		this.imageSize = 0L;
		this.videoSize = 0L;
		this.audioSize = 0L;

		this.docCount = 0;
		this.apkCount = 0;
		this.archiveCount = 0;
		this.imageCount = 0;
		this.audioCount = 0;
		this.videoCount = 0;
		this.appCount = 0;
		this.downloadCount = 0;
		this.miscCount = 0;
	}

	/**
	 * Rebuilds docCount and docSize from the document rows in FileDatabase, adding each existing
	 * file's current length and dropping rows whose file is gone; column 0 is read as the row id
	 * and column 1 as the path.
	 */
	private void countDocuments()
	{
		if (this.cancelled) {
			return;
		}
		this.docCursor = this.database.queryDocuments();
		if (this.docCursor != null)
		{
			ArrayList<Long> missingIds = new ArrayList<Long>();
			while ((this.docCursor.moveToNext() != false) && (!this.cancelled))
			{
				File file = new File(this.docCursor.getString(1));
				if (file.exists())
				{
					this.docCount = (1 + this.docCount);
					this.docSize += file.length();
				}
				else
				{
					// Ids are gathered first and deleted only after the cursor is closed, so no
					// row is removed while the cursor over the same table is still open; ids of
					// zero or less are never deleted.
					missingIds.add(Long.valueOf(this.docCursor.getLong(0)));
				}
			}
			this.docCursor.close();
			if (!missingIds.isEmpty())
			{
				Iterator<Long> iterator = missingIds.iterator();
				while (iterator.hasNext())
				{
					Long id = iterator.next();
					if (id.longValue() > 0L)
					{
						this.database.deleteDocument(id.longValue());
						continue;
					}
				}
			}
		}
		// Sends the category summary, then sleeps 200 ms; unlike the other count methods this
		// check does not look at cancelled.
		if ((this.notifyProgress) && (this.callback != null))
		{
			this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
			this.callback.onItemUpdated(this.scanCounts);
			this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
			if (this.listener != null) {
				this.listener.onStatsReady(this.progressSizes);
			} else {
				this.callback.onItemAdded(this.progressSizes);
			}
			pause(200L);
		}
	}

	/**
	 * Same as countDocuments for APK rows, adding to apkCount and apkSize.
	 */
	private void countApks()
	{
		if (this.cancelled) {
			return;
		}
		this.apkCursor = this.database.queryApkArchivers();
		if (this.apkCursor != null)
		{
			ArrayList<Long> missingIds = new ArrayList<Long>();
			while ((this.apkCursor.moveToNext() != false) && (!this.cancelled))
			{
				File file = new File(this.apkCursor.getString(1));
				if (file.exists())
				{
					this.apkCount = (1 + this.apkCount);
					this.apkSize += file.length();
				}
				else
				{
					missingIds.add(Long.valueOf(this.apkCursor.getLong(0)));
				}
			}
			this.apkCursor.close();
			if (!missingIds.isEmpty())
			{
				Iterator<Long> iterator = missingIds.iterator();
				while (iterator.hasNext())
				{
					Long id = iterator.next();
					if (id.longValue() > 0L)
					{
						this.database.deleteApkArchiver(id.longValue());
						continue;
					}
				}
			}
		}
		if ((this.notifyProgress) && (this.callback != null) && (!this.cancelled))
		{
			this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
			this.callback.onItemUpdated(this.scanCounts);
			this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
			if (this.listener != null) {
				this.listener.onStatsReady(this.progressSizes);
			} else {
				this.callback.onItemAdded(this.progressSizes);
			}
			pause(200L);
		}
	}

	/**
	 * Same as countDocuments for archive rows, adding to archiveCount and archiveSize.
	 */
	private void countArchives()
	{
		if (this.cancelled) {
			return;
		}
		this.archiveCursor = this.database.queryArchivers();
		if (this.archiveCursor != null)
		{
			ArrayList<Long> missingIds = new ArrayList<Long>();
			while ((this.archiveCursor.moveToNext() != false) && (!this.cancelled))
			{
				File file = new File(this.archiveCursor.getString(1));
				if (file.exists())
				{
					this.archiveCount = (1 + this.archiveCount);
					this.archiveSize += file.length();
				}
				else
				{
					missingIds.add(Long.valueOf(this.archiveCursor.getLong(0)));
				}
			}
			this.archiveCursor.close();
			if (!missingIds.isEmpty())
			{
				Iterator<Long> iterator = missingIds.iterator();
				while (iterator.hasNext())
				{
					Long id = iterator.next();
					if (id.longValue() > 0L)
					{
						this.database.deleteArchiver(id.longValue());
						continue;
					}
				}
			}
		}
		if ((this.notifyProgress) && (this.callback != null) && (!this.cancelled))
		{
			this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
			this.callback.onItemUpdated(this.scanCounts);
			this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
			if (this.listener != null) {
				this.listener.onStatsReady(this.progressSizes);
			} else {
				this.callback.onItemAdded(this.progressSizes);
			}
			pause(200L);
		}
	}

	/**
	 * Counts favorite rows whose path still exists and deletes the rest; only miscCount changes,
	 * no size is kept, and neither the start nor the loop checks cancelled.
	 */
	private void countMisc()
	{
		this.miscCursor = this.database.queryFavorites();
		if (this.miscCursor != null)
		{
			ArrayList<Long> missingIds = new ArrayList<Long>();
			while (this.miscCursor.moveToNext() != false)
			{
				if (new File(this.miscCursor.getString(1)).exists())
				{
					this.miscCount = (1 + this.miscCount);
				}
				else
				{
					missingIds.add(Long.valueOf(this.miscCursor.getLong(0)));
				}
			}
			this.miscCursor.close();
				if (!missingIds.isEmpty())
			{
				Iterator<Long> iterator = missingIds.iterator();
				while (iterator.hasNext())
				{
					Long id = iterator.next();
					if (id.longValue() > 0L)
					{
						this.database.deleteFavorite(id.longValue());
						continue;
					}
				}
			}
		}
		if ((this.notifyProgress) && (this.callback != null) && (!this.cancelled))
		{
			this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
			this.callback.onItemUpdated(this.scanCounts);
			this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
			if (this.listener != null) {
				this.listener.onStatsReady(this.progressSizes);
			} else {
				this.callback.onItemAdded(this.progressSizes);
			}
			pause(200L);
		}
	}

	/**
	 * Counts video from two sources, every MediaStore video row and then every FileDatabase video
	 * row. A file counts only if it exists, is non-empty and was not counted already, so 10
	 * MediaStore videos plus 4 database rows, one of them already in MediaStore, give videoCount
	 * 13.
	 */
	private void countVideos()
	{
		if ((this.cancelled) || (this.context == null)) {
			return;
		}
		List<FileInfo> countedFiles = new ArrayList<FileInfo>();
		String[] projection = new String[2];
		projection[0] = "_id";
		projection[1] = "_data";
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				if (this.cancelled) {
					break;
				}
				File file = new File(cursor.getString(1));
				if ((file.exists()) && (file.length() > 0L))
				{
					FileInfo info = new FileInfo(file, R.drawable.icon_file);
					// contains() relies on FileInfo.equals and scans the list from the start, so
					// each check takes longer as more videos are counted.
					if (!countedFiles.contains(info))
					{
						this.videoSize += file.length();
						this.videoCount = (1 + this.videoCount);
						countedFiles.add(info);
					}
				}
			}
			cursor.close();
		}
		this.videoCursor = this.database.queryVideos();
		if (this.videoCursor != null)
		{
			ArrayList<Long> missingIds = new ArrayList<Long>();
			while ((this.videoCursor.moveToNext() != false) && (!this.cancelled))
			{
				File file = new File(this.videoCursor.getString(1));
				// Database rows whose file is missing or empty are deleted; MediaStore rows are
				// never deleted here.
				if (file.exists() && file.length() > 0L)
				{
					FileInfo info = new FileInfo(file, R.drawable.icon_file);
					if (!countedFiles.contains(info))
					{
						this.videoSize += file.length();
						this.videoCount = (1 + this.videoCount);
						countedFiles.add(info);
					}
				}
				else
				{
					missingIds.add(Long.valueOf(this.videoCursor.getLong(0)));
				}
			}
			this.videoCursor.close();
			if (!missingIds.isEmpty())
			{
				Iterator<Long> iterator = missingIds.iterator();
				while (iterator.hasNext())
				{
					Long id = iterator.next();
					if (id.longValue() > 0L)
					{
						this.database.deleteVideo(id.longValue());
						continue;
					}
				}
			}
		}
		countedFiles.clear();
		if ((this.notifyProgress) && (this.callback != null) && (!this.cancelled))
		{
			this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
			this.callback.onItemUpdated(this.scanCounts);
			this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
			if (this.listener != null) {
				this.listener.onStatsReady(this.progressSizes);
			} else {
				this.callback.onItemAdded(this.progressSizes);
			}
			pause(200L);
		}
	}

	/**
	 * Counts audio from MediaStore only, with the same exists, non-empty and duplicate checks as
	 * countVideos; nothing is deleted.
	 */
	private void countAudios()
	{
		if ((this.cancelled) || (this.context == null)) {
			return;
		}
		List<FileInfo> countedFiles = new ArrayList<FileInfo>();
		String[] projection = new String[4];
		projection[0] = "_id";
		projection[1] = "_data";
		projection[2] = "album";
		projection[3] = "artist";
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				if (this.cancelled) {
					break;
				}
				File file = new File(cursor.getString(1));
				if ((file.exists()) && (file.length() > 0L))
				{
					FileInfo info = new FileInfo(file, R.drawable.icon_file);
					if (!countedFiles.contains(info))
					{
						this.audioSize += file.length();
						this.audioCount = (1 + this.audioCount);
						countedFiles.add(info);
					}
				}
			}
			cursor.close();
		}
		countedFiles.clear();
		if ((this.notifyProgress) && (this.callback != null) && (!this.cancelled))
		{
			this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
			this.callback.onItemUpdated(this.scanCounts);
			this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
			if (this.listener != null) {
				this.listener.onStatsReady(this.progressSizes);
			} else {
				this.callback.onItemAdded(this.progressSizes);
			}
			pause(200L);
		}
	}

	/**
	 * Starts a new worker thread that runs one pass, and clears stopped so that pass may post the
	 * next one.
	 */
	public final void start()
	{
		this.stopped = false;
		this.worker = new Thread(this);
		this.worker.start();
	}

	/**
	 * run() resets notifyProgress to false after each pass, so summaries last for one pass unless
	 * this is called again.
	 */
	public final void setCallback(ScanProgressListener callback, boolean notifyProgress)
	{
		this.callback = callback;
		this.notifyProgress = notifyProgress;
	}

	/**
	 * The listener stays set across passes; passing null sends size snapshots back to
	 * callback.onItemAdded.
	 */
	public final void setListener(StatsCallback listener)
	{
		this.listener = listener;
	}

	public final boolean isCancelled()
	{
		return this.cancelled;
	}

	/**
	 * Asks the current pass to end at its next check; a call between passes has no effect because
	 * run() clears cancelled before starting.
	 */
	public final void cancel()
	{
		this.cancelled = true;
	}

	public final boolean isRunning()
	{
		return this.running;
	}

	/**
	 * stopped is set before the pending rescan is removed, so a pass still running sees it after
	 * its finally block and posts nothing; the worker thread is not interrupted and ends after it
	 * sees cancelled.
	 */
	public final void stop()
	{
		this.stopped = true;
		this.handler.removeCallbacks(this.rescanRunnable);
		this.cancelled = true;
		if (this.worker != null) {
			this.worker = null;
		}
	}

	/**
	 * Order matters: images, video, audio, launcher entries, downloads, documents, APKs, archives
	 * and favorites are rebuilt from their sources first, then the file walk adds only what is new
	 * on top of those totals, and audio and video are counted again last because the walk only
	 * queues those for MediaStore or the database.
	 */
	@Override
	public final void run()
	{
		// Both early exits zero the totals, clear the flags and report onFinished without touching
		// the database.
		if (this.storageRoot != null && !this.storageRoot.exists()) {
			resetCounters();
			this.running = false;
			this.cancelled = false;
			if (this.callback != null) {
				this.callback.onFinished();
			}
		} else if (!StorageUtils.isSdcardAvailable()) {
			resetCounters();
			this.running = false;
			this.cancelled = false;
			if (this.callback != null) {
				this.callback.onFinished();
			}
		} else {
			resetCounters();
			this.running = true;
			this.cancelled = false;
			try
			{
				// Held for the whole pass and released in finally, so other code taking
				// AppConstants.lock waits until the pass ends.
				AppConstants.lock.lock();
				Log.e("Update UI Start","Update UI Start");

				this.database.open();
				// a cancel during the image pass leaves this whole block at once
				imageScan:
				if ((!this.cancelled) && (this.context != null))
				{
					Cursor imagesCursor = ImageUtil.queryImageBuckets(this.context);
					if (imagesCursor != null)
					{
						int imageBucketsCount = imagesCursor.getCount();
						// i runs from 0 to the row count inclusive and reads row i - 1, skipping i
						// = 0, so each row is read once: for 3 rows, i = 1, 2, 3 read positions 0,
						// 1, 2.
						for (int i = 0; i <= imageBucketsCount; i++) {
							if (this.cancelled) {
								break imageScan;
							}
							if (i != 0)
							{
								if (imagesCursor.moveToPosition(i - 1))
								{
									String bucketPath = imagesCursor.getString(imagesCursor.getColumnIndex("_data"));
									// Only the folder holding each row's file is used; every file
									// ImageFileFilter accepts in that folder is counted, without
									// going into subfolders.
									File bucketDir = new File(bucketPath).getParentFile();
									if ((bucketDir != null) && (bucketDir.exists()))
									{
										File[] imageFiles = bucketDir.listFiles(new ImageFileFilter());
										if ((imageFiles != null) && (imageFiles.length > 0))
										{
											for (int j = 0; j < imageFiles.length; j++) {
												File imgFile = imageFiles[j];
												if (this.cancelled) {
													break imageScan;
												}
												this.imageSize += imgFile.length();
												this.imageCount = (1 + this.imageCount);
											}
										}
									}
								}
							}
						}
						imagesCursor.close();
					}
					if ((this.notifyProgress) && (this.callback != null) && (!this.cancelled))
					{
						this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
						this.callback.onItemUpdated(this.scanCounts);
						this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
						if (this.listener != null) {
							this.listener.onStatsReady(this.progressSizes);
						} else {
							this.callback.onItemAdded(this.progressSizes);
						}
						pause(200L);
					}
				}
				countVideos();
				countAudios();
				if (this.context != null)
				{
					Intent launcherIntent = new Intent("android.intent.action.MAIN");
					launcherIntent.addCategory("android.intent.category.LAUNCHER");
					// queryIntentActivities returns one entry per launcher activity, so this
					// counts launcher entries rather than packages.
					this.appCount = this.context.getPackageManager().queryIntentActivities(launcherIntent, 0).size();
					if ((this.notifyProgress) && (this.callback != null))
					{
						this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
						this.callback.onItemUpdated(this.scanCounts);
						this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
						if (this.listener != null) {
							this.listener.onStatsReady(this.progressSizes);
						} else {
							this.callback.onItemAdded(this.progressSizes);
						}
						pause(200L);
					}
				}
				if (this.context != null)
				{
					// Counts the direct entries of the download and bluetooth folders on all three
					// mounts, files, hidden entries and subfolders alike, without recursion: 4
					// files and a folder in Download plus 2 files in bluetooth give downloadCount
					// 7.
					if ((this.downloadDir != null) && (this.downloadDir.exists()))
					{
						File[] entries = this.downloadDir.listFiles();
						if (entries != null) {
							this.downloadCount = (this.downloadCount + entries.length);
						}
					}
					if ((this.sdcard2DownloadDir != null) && (this.sdcard2DownloadDir.exists()))
					{
						File[] entries = this.sdcard2DownloadDir.listFiles();
						if (entries != null) {
							this.downloadCount = (this.downloadCount + entries.length);
						}
					}
					if ((this.internalDownloadDir != null) && (this.internalDownloadDir.exists()))
					{
						File[] entries = this.internalDownloadDir.listFiles();
						if (entries != null) {
							this.downloadCount = (this.downloadCount + entries.length);
						}
					}
					if ((this.bluetoothDir != null) && (this.bluetoothDir.exists()))
					{
						File[] entries = this.bluetoothDir.listFiles();
						if (entries != null) {
							this.downloadCount = (this.downloadCount + entries.length);
						}
					}
					if ((this.sdcard2BluetoothDir != null) && (this.sdcard2BluetoothDir.exists()))
					{
						File[] entries = this.sdcard2BluetoothDir.listFiles();
						if (entries != null) {
							this.downloadCount = (this.downloadCount + entries.length);
						}
					}
					if ((this.internalBluetoothDir != null) && (this.internalBluetoothDir.exists()))
					{
						File[] entries = this.internalBluetoothDir.listFiles();
						if (entries != null) {
							this.downloadCount = (this.downloadCount + entries.length);
						}
					}
					if ((this.notifyProgress) && (this.callback != null))
					{
						this.scanCounts = new LayoutSpacing(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
						this.callback.onItemUpdated(this.scanCounts);
						this.progressSizes = new StorageStats(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.videoSize, this.audioSize);
						if (this.listener != null) {
							this.listener.onStatsReady(this.progressSizes);
						} else {
							this.callback.onItemAdded(this.progressSizes);
						}
						pause(200L);
					}
				}
				// These run before the walk, so its record methods add only files not yet in the
				// database.
				countDocuments();
				countApks();
				countArchives();
				countMisc();
				Log.e("Update","Update Path=" + this.storageRoot.getAbsolutePath());
				// Walking storageRoot can reach these folders again; a second visit adds nothing
				// to the totals, since those files are by then in the database or MediaStore.
				if ((this.dcimDir != null) && (this.dcimDir.exists())) {
					scanPath(this.dcimDir);
				}
				if ((this.sdcard2DcimDir != null) && (this.sdcard2DcimDir.exists())) {
					scanPath(this.sdcard2DcimDir);
				}
				if ((this.downloadDir != null) && (this.downloadDir.exists())) {
					scanPath(this.downloadDir);
				}
				if ((this.musicDir != null) && (this.musicDir.exists())) {
					scanPath(this.musicDir);
				}
				if ((this.moviesDir != null) && (this.moviesDir.exists())) {
					scanPath(this.moviesDir);
				}
				scanPath(this.storageRoot);
				// recount audio and video after the file walk
				this.audioSize = 0L;
				this.audioCount = 0;
				countAudios();
				this.videoCount = 0;
				this.videoSize = 0L;
				// The second countVideos call now also sees the rows scanVideoFile added during
				// the walk.
				countVideos();
				if (!(StorageUtils.isSdcardAvailable()))
				{
					if (this.callback != null) {
						this.callback.onFinished();
					}
				}
				else
				{
					pause(100L);
					// The statistics table is kept at one row: none means insert, exactly one
					// means update unless cancelled, two or more leave it unchanged; the insert
					// happens even after a cancel.
					this.summaryCursor = this.database.queryStatistics();
					if (this.summaryCursor != null)
					{
						if (this.summaryCursor.getCount() == 0) {
							// The database calls and onTotalsChanged take sizes in the order
							// image, audio, video, while StorageStats takes image, video, audio;
							// each call keeps its own order.
							this.database.insertStatistics(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.audioSize, this.videoSize, this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
						} else if ((this.summaryCursor.getCount() == 1) && (!cancelled)) {
							this.database.updateStatistics(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.audioSize, this.videoSize, this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
						}
						if (this.callback != null)
						{
							// A cancelled pass reports no totals, but onFinished is still sent
							// below.
							if (!cancelled) {
								this.callback.onTotalsChanged(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.audioSize, this.videoSize);
								if (this.listener != null) {
									this.listener.onSizesUpdated(this.docSize, this.apkSize, this.archiveSize, this.imageSize, this.audioSize, this.videoSize);
								}
								this.callback.onStatsChanged(this.docCount, this.apkCount, this.archiveCount, this.imageCount, this.audioCount, this.videoCount, this.appCount, this.downloadCount, this.miscCount);
							}
							pause(200L);
						}
						this.summaryCursor.close();
					}
					if (this.callback != null) {
						this.callback.onFinished();
					}
				}

				// Not reached if a step throws; onFinished is then not sent either.
				this.database.close();
			}
			catch (Exception e)
			{
				// Exceptions from the pass are logged and not rethrown, so the finally block and
				// the rescan post still run.
				Log.e(this.logTag, "Exception", e);
			}
			finally
			{
				AppConstants.lock.unlock();

				// These flags end every pass in the same state, whether it finished, was cancelled
				// or threw.
				this.cancelled = false;
				this.running = false;
				this.notifyProgress = false;

				Log.e("Update UI End","Update UI End");
			}
			// Schedules the next pass one hour after this one ends, on the handler's thread. The
			// early exits above end without scheduling one.
			if (!this.stopped) {
				this.handler.postDelayed(this.rescanRunnable , DateUtils.HOUR_IN_MILLIS);
			}
		}
	}
}
