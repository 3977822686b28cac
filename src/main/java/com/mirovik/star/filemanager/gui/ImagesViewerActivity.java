/*
 * Shows images full screen and lets the user browse, zoom, rotate, crop, save, share, delete and
 * run a slideshow. onCreate reads the launching intent and fills imageList with FileInfo entries
 * from the media store, the parent folder or a single decoded stream, and points currentIndex at
 * the opened file. showImage takes the bitmap for currentIndex from imageCache, or decodes it with
 * decodeScaledBitmap and caches it. The mode field selects single-stream, normal browsing or
 * slideshow; setMode swaps the visible containers. Delete and save work runs on background threads
 * and reports back through handler messages, and controls hide again 3000 ms after showControls.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.DeleteCallback;
import com.mirovik.star.filemanager.task.DeleteRunnable;
import com.mirovik.star.filemanager.task.FileActions;
import com.mirovik.star.filemanager.task.ImageFileFilter;
import com.mirovik.star.filemanager.task.PathSaver;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.util.BackgroundRunner;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.ImageUtil;
import com.mirovik.star.filemanager.util.Strings;
import com.mirovik.star.filemanager.viewer.ImageViewTouchBase;
import com.mirovik.star.filemanager.viewer.RotatedBitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagesViewerActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, DeleteCallback {
	private RelativeLayout rootLayout;
	private ImageView moreButton;
	private Dialog propertyDialog;
	private View propertyView;
	private TextView sizeText;
	private TextView locationText;
	private TextView timeText;
	private TextView readableText;
	private TextView writableText;
	private TextView hiddenText;
	private Button closePropertyButton;
	/**
	 * File written by the save or crop flow; when edited is set, leaving the viewer returns its
	 * URI as the result data.
	 */
	File savedFile;
	private final String tag = "ImagesViewerActivity";
	View upperLayout;
	private View lowerLayout;
	private Thread deleteThread;
	private DeleteRunnable deleteTask;
	BackAwareDialog progressDialog;
	private View deleteProgressView;
	private Button closeDeleteButton;
	TextView deleteText;
	private FileManagerApplication app;
	private FileDatabase dbHelper;
	Animation[] inAnimations;
	Animation[] outAnimations;
	private LinearLayout pixelLayout;
	/**
	 * Set after a save or crop; the back button and back key then finish with RESULT_OK instead of
	 * plain back handling.
	 */
	boolean edited;
	private TextView pixelText;
	private int imageWidth;
	private int imageHeight;
	private View slideShowContainer;
	private View baseShowContainer;
	private float lastSpan;
	/**
	 * Screen size in pixels; screenWidth * screenHeight is the pixel budget passed to
	 * decodeScaledBitmap.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * A quarter of the screen width, computed in onCreate.
	 */
	private int thumbSize;
	private SharedPreferences prefs;
	private long updateTime;
	private PathSaver updateTask;
	private Thread updateThread;

	/**
	 * currentIndex is a position in imageList and the key into imageCache; rotation is the angle
	 * in degrees of the displayed bitmap, reset by showImage and changed by the rotate menu items.
	 */
	int currentIndex = 0, rotation;
	/**
	 * slideTargetIndex is the image showImage displays when the slideshow ends; slideIndex selects
	 * which of the two slideViews is in front.
	 */
	int mode = MODE_NORMAL, slideTargetIndex, slideIndex = 0;
	private static final int MODE_SINGLE = 0;
	private static final int MODE_NORMAL = 1;
	private static final int MODE_SLIDESHOW = 2;
	private Button backButton;
	private ImageView deleteButton;
	private ImageView sendButton;
	private ImageView slideshowButton;
	private ImageView enlargeButton;
	private ImageView reduceButton;
	private ImageView saveButton;
	private TextView titleText;
	private TextView orderText;
	ImageViewTouch imageView;
	/**
	 * Holds decoded bitmaps keyed by imageList index, so any reordering of imageList makes its
	 * entries stale.
	 */
	BitmapCache imageCache;
	String currentPath;
	private GestureDetector gestureDetector;
	List<FileInfo> imageList;
	private static final int MSG_IMAGE_DELETE = 1;
	private static final int MSG_PROGRESS_UPDATE = 2;
	private static final int MSG_SINGLE_FILE_DELETE = 3;
	private static final int MSG_SHOW_FINISHED = 4;
	/**
	 * True from onStop until onStart; showControls does nothing while it is set.
	 */
	boolean paused = true;
	/**
	 * Set when the list came from the whole media store; the back key then finishes the activity
	 * directly.
	 */
	boolean allImages = false;
	final ImageViewTouchBase[] slideViews = new ImageViewTouchBase[2];
	private final String mediaUri = "content://media/external/images/media";
	/**
	 * Set by reflection in onCreate; onTouch handles a pinch only when both are true.
	 */
	boolean hasPointerCount, hasPointerId;
	/**
	 * Receives the delete, progress and save-finished messages so that views are updated on the
	 * main thread.
	 */
	Handler handler = new ImagesViewerHandler(this);

	/* 上下文菜单：属性、壁纸、裁剪、旋转 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu items are matched by plain numeric ids; an item with any other id only reaches the
		// superclass call.
		Bitmap bitmap;
		switch (item.getItemId()) {
		case 3: // 属性
			// The dialog and its views are rebuilt on every selection, so the text fields always
			// belong to the dialog about to be shown.
			propertyDialog = new Dialog(this, R.style.NotTitleDialog);
			propertyDialog.setTitle(R.string.property);
			propertyView = getLayoutInflater().inflate(
					R.layout.propertylayout, null);
			propertyDialog.setContentView(propertyView);
			sizeText = (TextView) propertyView.findViewById(R.id.sizeText);
			pixelText = (TextView) propertyView.findViewById(R.id.pixelText);
			pixelLayout = (LinearLayout) propertyView
					.findViewById(R.id.pixelLinearLayout);
			pixelLayout.setVisibility(View.VISIBLE);
			locationText = (TextView) propertyView
					.findViewById(R.id.locationText);
			timeText = (TextView) propertyView.findViewById(R.id.timeText);
			readableText = (TextView) propertyView
					.findViewById(R.id.readableText);
			writableText = (TextView) propertyView
					.findViewById(R.id.writeableText);
			hiddenText = (TextView) propertyView.findViewById(R.id.hiddenText);
			closePropertyButton = (Button) propertyView
					.findViewById(R.id.closeProperty);
			closePropertyButton.setOnClickListener(this);
			propertyDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// imageWidth and imageHeight come from the last showImage call and stay 0 when the
			// image could not be decoded.
			FileInfo info = (FileInfo) imageList.get(currentIndex);
			if (info.getFile() != null) {

				locationText.setText(info.getFile().getAbsolutePath());
				timeText.setText(DateUtil.formatDateTime(info.getFile()
						.lastModified()));
				readableText
						.setText(info.getFile().canRead() ? R.string.yes
								: R.string.no);
				writableText
						.setText(info.getFile().canWrite() ? R.string.yes
								: R.string.no);

				hiddenText.setText(info.getFile().isHidden() ? R.string.yes
						: R.string.no);

				sizeText.setText(android.text.format.Formatter
						.formatFileSize(this, info.getFile().length()));

				// Gives text such as "1920x1080" followed by the localized pixel unit.
				pixelText.setText(String.format("%sx%s%s", imageWidth,
						imageHeight, getString(R.string.pixel)));

			}
			// Showing a dialog on an activity that is finishing can fail, so the dialog is shown
			// only while the activity is alive.
			if (!isFinishing())
				propertyDialog.show();
			break;

		case 39: // 向右旋转
			// The cached bitmap itself is never changed; only the RotatedBitmap wrapper gets the
			// new angle, and turns accumulate, so a file level of 90 plus two right turns gives
			// 270.
			bitmap = imageCache.getBitmap(currentIndex);
			if (bitmap != null && !bitmap.isRecycled()) {
				rotation = rotation + 90;
				imageView
						.setRotatedBitmap(new RotatedBitmap(bitmap, rotation),
								true);
				// 旋转图片以后能保存
				saveButton.setVisibility(View.VISIBLE);
				// Hiding slideshow while a rotation is unsaved keeps the two apart; showImage
				// brings both buttons back to their defaults.
				slideshowButton.setVisibility(View.GONE);
				showControls();
			}

			break;
		case 38: // 向左旋转
			bitmap = imageCache.getBitmap(currentIndex);
			if (bitmap != null && !bitmap.isRecycled()) {
				// A left turn subtracts 90, so the angle can go negative, for example 0 becomes
				// -90.
				rotation = rotation - 90;
				imageView
						.setRotatedBitmap(new RotatedBitmap(bitmap, rotation),
								true);
				// 旋转图片以后能保存
				saveButton.setVisibility(View.VISIBLE);
				slideshowButton.setVisibility(View.GONE);
				showControls();
			}

			break;

		case 26: // 设为壁纸
			int total = imageList.size();
			// The range check also rejects an empty list, where total is 0.
			if (currentIndex >= 0 && currentIndex < total) {
				FileInfo file = (FileInfo) imageList.get(currentIndex);
				if (file != null) {
					if (FileActions.setWallpaper(this, file.getFile())) {
						Toast.makeText(this,
								R.string.successfully_set_as_wallpaper,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this,
								R.string.failed_to_set_the_wallpaper,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		case 37: // 裁剪
			// Crop is started on currentPath with request code 112, the code onActivityResult
			// checks before reloading the folder.
			Intent intent = new Intent(this,
					com.mirovik.star.filemanager.gui.CropImageActivity.class);
			intent.setData(Uri.fromFile(new File(currentPath)));
			startActivityForResult(intent, 112);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/*加载指定路径下的所有图片文件*/
	void loadSiblingImages(String path) {
		// A media-store row whose DATA equals path is looked up first; its bucket id (column 2 in
		// the columns order) selects the query for every image in that bucket. An empty path loads
		// nothing and leaves imageList as it was.
		if (!Strings.isEmpty(path)) {
			imageList.clear();
			try {
				String[] columns = new String[] {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID };

				String where = MediaStore.Images.Media.DATA + "=?";
				Cursor myCursor = this.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						where, new String[] { path },
						MediaStore.Images.Media.DATE_ADDED + " " + "desc");
				Cursor c = null;
				// Only exactly one matching row is used; zero or several matches leave c null and
				// lead to the directory fallback below.
				if (myCursor != null && myCursor.getCount() == 1) {
					myCursor.moveToFirst();
					long bucketId = myCursor.getLong(2);
					myCursor.close();
					c = ImageUtil.queryImagesWithSelection(this,
							"bucket_id = ?", new String[] { bucketId + "" });
				}
				if (c != null) {
					if (c.getCount() != 0) {
						while (c.moveToNext()) {
							// Column 1 of the bucket query is read as the path and column 3 as a
							// rotation, which setLevel stores for showImage to apply.
							String filepath = c.getString(1);
							int degree = c.getInt(3);
							File f = new File(filepath);
							if (f.exists()) {
								FileInfo file = new FileInfo(f,
										R.drawable.icon_file);
								// contains relies on FileInfo equality, so a path is not listed
								// twice.
								if (!imageList.contains(file)) {
									file.setLevel(degree);
									imageList.add(file);
									if (filepath.equals(currentPath)) {
										// Right after add, size() - 1 is the index of the entry
										// just added, so the opened file becomes the current
										// image.
										currentIndex = imageList.size() - 1;
										if (currentIndex < 0) {
											currentIndex = 0;
										}
									}

								}
							}
						}
						// The parent folder is scanned as well, so images in it that the bucket
						// query did not return are appended after the media rows. Zero-length
						// files are skipped, and no level is set on these entries.
						if (!Strings.isEmpty(currentPath)) {
							File parent = new File(currentPath)
									.getParentFile();
							if (parent != null && parent.exists()) {
								File[] files = parent
										.listFiles(new ImageFileFilter());
								if (files != null) {
									for (File f : files) {
										if (f.length() > 0L) {
											FileInfo file = new FileInfo();
											file.setFile(f);
											if (!imageList.contains(file)) {
												imageList.add(file);
												if (f.getAbsolutePath()
														.equals(currentPath)) {
													currentIndex = imageList
															.size() - 1;
													if (currentIndex < 0) {
														currentIndex = 0;
													}
												}

											}
										}
									}

								}
							}
						}
					} else {
						// The bucket matched nothing, so the parent directory listing is used
						// instead.
						loadDirectoryImages(path);
					}
					c.close();
				} else {
					loadDirectoryImages(path);
				}
			} catch (Exception e) {
				// On an exception imageList keeps whatever had been added before it.
				Log.e(tag, "Exception", e);
			}
		}
	}

	/* 隐藏控制栏 */
	final void hideControls() {
		// Only views that are visible are changed, so calling this twice is harmless.
		if (upperLayout.getVisibility() == View.VISIBLE) {
			upperLayout.setVisibility(View.GONE);
		}
		if (lowerLayout.getVisibility() == View.VISIBLE) {
			lowerLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Lists the images of one media bucket whose id came straight from the intent. An empty result
	 * loads nothing, because this method has no directory fallback.
	 */
	private void loadBucketImages(final long bucketId) {
		imageList.clear();
		try {
			Cursor myCursor = ImageUtil.queryImages(this, bucketId);
			if (myCursor != null) {
				if (myCursor.getCount() != 0) {
					while (myCursor.moveToNext()) {
						String filepath = myCursor.getString(1);
						int degree = myCursor.getInt(3);
						File file = new File(filepath);
						if (file.exists()) {

							FileInfo imfile = new FileInfo(file,
									R.drawable.icon_file);

							if (!imageList.contains(imfile)) {
								imfile.setLevel(degree);
								imageList.add(imfile);
								if (filepath.equals(currentPath)) {
									currentIndex = imageList.size() - 1;
									if (currentIndex < 0) {
										currentIndex = 0;
									}
								}

							}
						}
					}

					// 增量取所有图片
					if (!Strings.isEmpty(currentPath)) {
						File parent = new File(currentPath).getParentFile();
						if (parent != null && parent.exists()) {
							File[] files = parent
									.listFiles(new ImageFileFilter());
							if (files != null) {
								for (File f : files) {
									if (f.length() > 0L) {
										FileInfo file = new FileInfo();
										file.setFile(f);
										if (!imageList.contains(file)) {
											imageList.add(file);
											if (f.getAbsolutePath().equals(
													currentPath)) {
												currentIndex = imageList.size() - 1;
												if (currentIndex < 0) {
													currentIndex = 0;
												}
											}

										}
									}
								}

							}
						}
					}
				}

				// The cursor is closed only on the normal path; an exception goes to the log
				// below.
				myCursor.close();
			}
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
		}
	}

	/* 加载媒体库中的所有图片，随机选一张开始幻灯播放 */
	private void loadRandomImage() {
		// Lists every existing image in the media store; a random one becomes current and starts
		// the slideshow.
		imageList.clear();
		try {
			String[] columns = new String[] {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };

			// Paths come from the images table's DATA column, newest image id first.
			Cursor myCursor = this.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns, null, null,
					MediaStore.Images.Media._ID + " DESC");
			String filePath;
			if (myCursor != null) {
				while (myCursor.moveToNext()) {
					filePath = myCursor.getString(0);
					File f = new File(filePath);
					if (f.exists()) {
						FileInfo file = new FileInfo(f, R.drawable.icon_file);
						if (!imageList.contains(file)) {
							imageList.add(file);
						}
					}
				}
				myCursor.close();
			}
			// The slideshow needs at least two images; with one, the list holds it at index 0 and
			// onStart shows it in normal mode.
			if (!imageList.isEmpty() && imageList.size() > 1) {
				// The product is floored into 0..size-1; with 5 images and a random value of 0.97
				// the index is 4.
				int index = (int) (Math.random() * imageList.size());
				FileInfo file = (FileInfo) imageList.get(index);
				currentPath = file.getFile().getAbsolutePath();
				currentIndex = index;
				startSlideshow();

			}
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
		}
	}

	/**
	 * Lists the image files beside path in array order. It neither clears imageList nor skips
	 * duplicates, so it relies on its caller having cleared the list.
	 */
	private void loadDirectoryImages(final String path) {
		if (!Strings.isEmpty(path)) {
			File f = new File(path);
			File parent = f.getParentFile();
			if (parent != null && parent.exists() && parent.isDirectory()) {
				File[] files = parent.listFiles(new ImageFileFilter());
				for (int i = 0, j = files.length; i < j; i++) {
					File tf = files[i];
					String tmppath = tf.getAbsolutePath();
					if (tf.exists()) {
						FileInfo file = new FileInfo(tf, R.drawable.icon_file);
						imageList.add(file);
						if (tmppath.equals(currentPath)) {
							// currentIndex is set to the array position i of the file equal to
							// currentPath.
							currentIndex = i;
						}
					}

				}

			}
		}
	}

	/* 添加当前图片文件保存至数据库 */
	final void scheduleUpdate() {
		// PathSaver runs on a new thread at most once per calendar day: at once when no time is
		// stored (0), otherwise only when daysBetween finds a positive gap. saveUpdateTime runs
		// before the thread starts, so a second call on the same day does nothing.
		try {
			updateTime = prefs.getLong("updateTime", 0L);
			if (updateTime == 0L) {
				saveUpdateTime();
				updateTask = new PathSaver(this);
				updateThread = new Thread(updateTask);
				updateThread.start();
			} else {
				String currentDate = new Date(System.currentTimeMillis())
						.toLocaleString();
				String updateDate = new Date(updateTime).toLocaleString();
				// Both the current time and the stored time are passed to daysBetween as
				// locale-formatted date strings.
				long date = DateUtil.daysBetween(currentDate, updateDate);
				// 一天更新一次
				if (date > 0L) {
					saveUpdateTime();
					updateTask = new PathSaver(this);
					updateThread = new Thread(updateTask);
					updateThread.start();

				}
			}
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
		}
	}

	/* 将当前更新时间保存到配置文件 */
	private void saveUpdateTime() {
		// commit writes synchronously, so the stored time is already in place when the update
		// thread starts.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("updateTime", System.currentTimeMillis());
		editor.commit();
	}

	/*开启图片幻灯播放模式*/
	private void startSlideshow() {
		// A list with fewer than two images never starts a slideshow.
		if (imageList != null && imageList.size() > 1) {
			hideControls();
			// Removing a pending tick first keeps repeated taps from stacking several slideshow
			// timers.
			handler.removeCallbacks(slideshowTask);
			setMode(MODE_SLIDESHOW);
			int position = currentIndex;
			// After setMode(MODE_SLIDESHOW) the mode is slideshow, so the first tick is scheduled
			// 1500 ms later, starting from the current image.
			if (mode != MODE_NORMAL) {
				slideTargetIndex = position;
				handler.postDelayed(slideshowTask, 1500);
			}
		}

	}

	/* 显示控制栏 */
	final void showControls() {
		// Do not show controls while paused
		if (paused) {
			return;
		}
		// The zoom buttons are enabled afresh each time controls appear: enlarge below the maximum
		// zoom, reduce above the minimum.
		float scale = imageView.getScale();
		enlargeButton.setEnabled(scale < imageView.getMaxZoom());
		reduceButton.setEnabled(scale > imageView.getMinZoom());
		// Checking if controls are not already visible
		if (upperLayout.getVisibility() == View.GONE) {
			upperLayout.setVisibility(View.VISIBLE);
		}
		if (lowerLayout.getVisibility() == View.GONE) {
			lowerLayout.setVisibility(View.VISIBLE);

		}
		// Resetting delayed task to hide controls
		handler.removeCallbacks(hideControlsTask);
		// Re-posting the hide task restarts the 3000 ms countdown, so each interaction keeps the
		// controls up longer.
		handler.postDelayed(hideControlsTask, 3000);
	}

	/**
	 * Posted by showControls and removed again in onStop.
	 */
	private final Runnable hideControlsTask = new ImagesViewerRefreshRunnable(
			this);

	/**
	 * Decodes at full size and lowers quality only after an OutOfMemoryError. The second try
	 * recycles the cached bitmaps at currentIndex-1 and currentIndex+1 and decodes at full size
	 * again. The third try uses the sample size computeSampleSize gives for maxNumOfPixels, and
	 * the last uses twice that, so a result of 4 becomes 8, meaning 1/8 of each side. highRes
	 * selects ARGB_8888 over RGB_565. An OutOfMemoryError in the last try reaches the caller.
	 */
	public final Bitmap decodeScaledBitmap(final String path,
			final int maxNumOfPixels, final boolean highRes) {
		Bitmap bitmap = null;
		try {
			System.gc();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds the call returns null and only fills the bounds; the options
			// are then reset for a real decode at sample size 1, which is full resolution.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			options.mCancel = false;
			options.inDither = false;
			options.outWidth = 0;
			options.outHeight = 0;
			if (highRes)
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			else
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError ex) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
			try {
				// Freeing the neighbouring images gives memory back for the retry; their cache
				// slots are set to null, so showImage decodes them again when they are visited.
				int index = currentIndex;
				int prev = index - 1;
				int next = index + 1;
				int total = imageList.size();
				if (prev >= 0 && prev < total) {
					Bitmap bmp = imageCache.getBitmap(prev);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();

						imageCache.putBitmap(prev, null);
					}
				}
				if (next >= 0 && next < total) {
					Bitmap bmp = imageCache.getBitmap(next);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
						imageCache.putBitmap(next, null);
					}
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				options.mCancel = false;
				options.inDither = false;
				options.outWidth = 0;
				options.outHeight = 0;
				if (highRes)
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				else
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap bmp = BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				// The sample size is computed from the bounds read just above against the pixel
				// budget.
				options.inSampleSize = ImageUtil.computeSampleSize(options,
						maxNumOfPixels);
				options.mCancel = false;
				options.inDither = false;
				options.outWidth = 0;
				options.outHeight = 0;
				if (highRes)
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				else
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				try {
					bitmap = BitmapFactory.decodeFile(path, options);
				} catch (OutOfMemoryError e1) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
						System.gc();
					}
					BitmapFactory.Options options1 = new BitmapFactory.Options();
					options1.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options1);
					options1.inJustDecodeBounds = false;
					options1.inSampleSize = ImageUtil.computeSampleSize(
							options1, maxNumOfPixels) * 2;
					options1.mCancel = false;
					options1.inDither = false;
					options1.outWidth = 0;
					options1.outHeight = 0;
					if (highRes)
						options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
					else
						options1.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(path, options1);
				}
			}
		}
		// Reached only when the sampled decode in the last catch block finished.
		return bitmap;

	}

	protected final void startDelete() {
		// The current entry is wrapped in a one-element list for DeleteRunnable, which reports
		// back through the DeleteCallback methods of this class.
		int total = imageList.size();
		if (currentIndex >= 0 && currentIndex < total) {
			FileInfo file = (FileInfo) imageList.get(currentIndex);
			if (file != null) {
				ArrayList list = new ArrayList();
				list.add(file);
				deleteTask = new DeleteRunnable(list, this, dbHelper, app);
				// The back key on the progress dialog is routed to the running delete task.
				progressDialog.setBackKeyListener(deleteTask);
				if (!isFinishing())
					progressDialog.show();
				deleteThread = new Thread(deleteTask);
				deleteThread.start();
			}
		}
	}

	/* 显示指定图片 */
	public final void showImage(int index, boolean show) {

		// A newly shown image drops any unsaved rotation, so the save button hides, slideshow
		// returns and rotation goes back to 0.
		saveButton.setVisibility(View.GONE);
		slideshowButton.setVisibility(View.VISIBLE);
		rotation = 0;
		currentIndex = index;
		int total = imageList.size();
		Bitmap bitmap = null;
		// An empty list or an index outside the list closes the viewer instead of showing
		// anything.
		if (currentIndex >= 0 && currentIndex < total) {
			bitmap = imageCache.getBitmap(currentIndex);
		} else {
			this.finish();
			return;
		}
		FileInfo file = (FileInfo) imageList.get(currentIndex);
		if (file != null) {
			String path = file.getFile().getAbsolutePath();
			String title = file.getFile().getName();
			if (bitmap != null && !bitmap.isRecycled()) {
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
				// The rotation starts from the level stored on the FileInfo, so later turns build
				// on it.
				rotation = file.getLevel();
				imageView.setRotatedBitmap(new RotatedBitmap(bitmap,
						file.getLevel()), true);

			} else {
				// The pixel budget is the screen area, for example 480 x 800 gives 384000 pixels
				// for a sampled fallback decode.
				bitmap = decodeScaledBitmap(path, screenWidth * screenHeight,
						false);
				if (null != bitmap && !bitmap.isRecycled()) {
					rotation = file.getLevel();
					imageWidth = bitmap.getWidth();
					imageHeight = bitmap.getHeight();
					imageView.setRotatedBitmap(new RotatedBitmap(bitmap, file
							.getLevel()), true);
					imageCache.putBitmap(currentIndex, bitmap);

				} else {
					// Zero dimensions mark a failed decode in the property dialog.
					imageWidth = 0;
					imageHeight = 0;
					Toast.makeText(getBaseContext(),
							R.string.this_picture_id_damaged,
							Toast.LENGTH_SHORT).show();
					// The placeholder is cached at this index, so returning to the image reuses it
					// instead of trying to decode the file again.
					Bitmap emptyBitmap = BitmapFactory.decodeResource(
							getBaseContext().getResources(),
							R.drawable.pic_bad_black);
					if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
						imageCache.putBitmap(currentIndex, emptyBitmap);
						imageView.setRotatedBitmap(new RotatedBitmap(
								emptyBitmap, 0), true);

					}

				}

			}
			titleText.setText(title);
			// The Java literal "\\" is one backslash, giving text such as "3\12 (1.2 MB)"; the
			// position is 1-based.
			orderText.setText(String.format("%s\\%s (%s)", currentIndex + 1,
					imageList.size(),
					android.text.format.Formatter.formatFileSize(this, file
							.getFile().length())));
			if (show) {
				showControls();
			} else {
				hideControls();

			}
		}

	}

	/* 按偏移量切换到相邻图片 */
	void moveBy(int offset) {
		// Targets outside the list are ignored, so swiping past either end does nothing; landing
		// on index 0 or total-1 shows the first or last picture toast.
		int target = currentIndex + offset;
		int total = imageList.size();
		if (target >= 0 && target < total) {
			if (target == 0) {
				Toast.makeText(this, R.string.first_picture,
						Toast.LENGTH_SHORT).show();
			} else if (target == --total) {
				Toast.makeText(this, R.string.last_picture,
						Toast.LENGTH_SHORT).show();
			}
			// The new image keeps the visibility the controls already had.
			if (upperLayout.getVisibility() == View.GONE) {
				showImage(target, false);
			} else {
				showImage(target, true);
			}
		}
	}

	/* 以触点为中心放大一倍，超过最大缩放时还原 */
	void handleDoubleTap(MotionEvent event) {
		// Doubles the zoom around the tap point and returns to 1.0 once the doubled value reaches
		// the maximum; with scale 1.5 and max 4 it zooms to 3, while scale 2.5 gives 5 and resets
		// to 1.0.
		ImageViewTouch imageView = this.imageView;
		float scale = imageView.getScale();
		float maxZoom = imageView.getMaxZoom();
		float target = scale * 2;
		if (target >= maxZoom) {
			this.imageView.zoomTo(1.0F);
		} else {
			this.imageView.zoomToPoint(target, event.getX(), event.getY());
		}
	}

	void markEdited() {
		edited = true;
	}

	final void setMode(final int newMode) {
		// Asking for the current mode does nothing, so entering the same mode twice does not
		// reload anything.
		if (mode != newMode) {
			Window window = getWindow();
			mode = newMode;
			// Entering the slideshow keeps the screen on and loads the current image into the
			// front slide view, using the same cache, decode and placeholder steps as showImage.
			if (mode == MODE_SLIDESHOW) {
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				ImageViewTouchBase view = slideViews[slideIndex];
				Bitmap bitmap = imageCache.getBitmap(currentIndex);
				FileInfo file = (FileInfo) imageList.get(currentIndex);
				if (bitmap != null && !bitmap.isRecycled()) {
					rotation = file.getLevel();
					view.setRotatedBitmap(new RotatedBitmap(bitmap, file
							.getLevel()), true);
				} else {
					bitmap = decodeScaledBitmap(file.getFile()
							.getAbsolutePath(), screenWidth * screenHeight,
							false);
					if (null != bitmap && !bitmap.isRecycled()) {
						rotation = file.getLevel();
						view.setRotatedBitmap(new RotatedBitmap(bitmap, file
								.getLevel()), true);
						imageCache.putBitmap(currentIndex, bitmap);
					} else {
						Toast.makeText(getBaseContext(),
								R.string.this_picture_id_damaged,
								Toast.LENGTH_SHORT).show();
						Bitmap emptyBitmap = BitmapFactory.decodeResource(
								getBaseContext().getResources(),
								R.drawable.pic_bad_black);

						if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
							imageCache.putBitmap(currentIndex,
									emptyBitmap);
							view.setRotatedBitmap(new RotatedBitmap(emptyBitmap,
									0), true);
						}
					}
				}
				slideShowContainer.setVisibility(View.VISIBLE);
				baseShowContainer.setVisibility(View.GONE);
				// The main view is cleared while its container is hidden.
				imageView.clear();
			} else {
				// Leaving the slideshow stops the ticks, lets the screen sleep, clears both slide
				// views and shows slideTargetIndex with controls.
				handler.removeCallbacks(slideshowTask);
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				baseShowContainer.setVisibility(View.VISIBLE);
				slideShowContainer.setVisibility(View.GONE);
				ImageViewTouchBase[] views = slideViews;
				for (ImageViewTouchBase view : views) {
					view.clear();
				}
				showImage(slideTargetIndex, true);

			}
		}
	}

	/**
	 * Posted by startSlideshow and removed by setMode whenever the mode leaves the slideshow.
	 */
	private final Runnable slideshowTask = new SlideshowRunnable(this);

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.moreImageView:
			// Opens the context menu registered on this button in onCreate, whose items
			// onContextItemSelected handles.
			moreButton.showContextMenu();
			break;
		case R.id.closeProperty:
			if (propertyDialog != null && propertyDialog.isShowing()
					&& !isFinishing())
				propertyDialog.dismiss();
			break;
		case R.id.closeDeleteButton:
			// Closing the delete dialog tells the running task to refresh before the dialog goes
			// away.
			if (deleteTask != null)
				deleteTask.onRefresh();
			if (!isFinishing()) {
				progressDialog.dismiss();
			}

			break;
		case R.id.backButton:
			// After an edit the viewer finishes with RESULT_OK, adding the saved file's URI when
			// that file exists; without an edit it uses normal back handling.
			if (edited) {
				if (savedFile != null && savedFile.exists()) {
					setResult(RESULT_OK, new Intent().setData(Uri
							.fromFile(savedFile)));
					finish();
				} else {
					setResult(RESULT_OK);
					finish();
				}

			} else
				onBackPressed();
			break;

		case R.id.imagereduce:
			float scale1 = imageView.getScale();
			float scaleMin = imageView.getMinZoom();
			// Halves the zoom, bounded by the minimum; scale 1.5 with minimum 1 gives 1 rather
			// than 0.75.
			if (scale1 / 2 < scaleMin) {

				imageView.zoomTo(scaleMin);
			} else {
				imageView.zoomTo(scale1 / 2);
			}

			showControls();

			break;

		case R.id.imageenlarge:

			ImageViewTouch imageView = this.imageView;
			float scale = imageView.getScale();
			float maxZoom = imageView.getMaxZoom();
			// Doubles the zoom, bounded by the maximum; scale 3 with maximum 4 gives 4.
			if (scale * 2 >= maxZoom) {

				this.imageView.zoomTo(maxZoom);
			} else {
				this.imageView.zoomTo(scale * 2);
			}

			showControls();

			break;
		case R.id.imagesend:
			int total = imageList.size();
			if (currentIndex >= 0 && currentIndex < total) {
				FileInfo file = (FileInfo) imageList.get(currentIndex);
				if (file != null)
					FileActions.getInstance(this).share(file.getFile());
			}
			break;

		case R.id.imageslideshow:
			startSlideshow();

			break;
		case R.id.imagedelete:
			// Deletion starts only after the user confirms in this dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.are_you_sure_to_delete);
			builder.setPositiveButton(R.string.ok,
					new ImagesViewerConfirmListener(this));
			builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
			builder.show();
			break;
		case R.id.imagesave:
			// The save work runs off the main thread with a progress message, and the result
			// reaches handler.
			BackgroundRunner.runInBackground(
					this,
					getResources()
							.getString(R.string.saving_this_picture),
					new RotatedBitmapRunnable(this),
					handler);
			break;
		}
	}

	/* 将图片另存为同目录下的新 jpg 文件 */
	void saveBitmap(Bitmap bitmap) {
		// Saves next to the current file under the first free name title-N.jpg, where N counts up
		// from 1; for photo.png with photo-1.jpg already present the new file is photo-2.jpg.
		int index = 0;
		if (bitmap != null && !bitmap.isRecycled()) {
			File file = new File(currentPath);
			File dir = new File(file.getParent());
			String name = file.getName();
			String title = name.substring(0, name.lastIndexOf("."));
			String newPath;
			do {
				index++;
				newPath = dir.toString() + "/" + title + "-" + index + ".jpg";
			} while (new File(newPath).exists());
			try {
				int[] degree = new int[1];
				// saveImage returns a content URI; its numeric id is parsed and resolved back to a
				// File on disk at quality 100.
				savedFile = ImageUtil.getImageFile(this, ContentUris
						.parseId(Uri.parse(ImageUtil.saveImage(
								getContentResolver(), title,
								System.currentTimeMillis(), dir.toString(),
								title + "-" + index + ".jpg", bitmap, degree,
								100).toString())));
				if (savedFile != null && savedFile.exists()) {
					// The new file becomes the current path, and MSG_SHOW_FINISHED tells the
					// handler the save finished.
					currentPath = savedFile.getAbsolutePath();
					HandlerUtil.sendEmptyMessage(handler, MSG_SHOW_FINISHED);
				}
			} catch (Exception e) {
				// A failed save is only logged, and savedFile and currentPath keep their earlier
				// values.
				Log.e(tag, "store image fail, continue anyway", e);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagesviewerlayout);
		app = (FileManagerApplication) getApplication();
		dbHelper = new FileDatabase(this);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		thumbSize = screenWidth / 4;
		// The in and out animation arrays are index-aligned, so entry i of one pairs with entry i
		// of the other.
		inAnimations = new Animation[] {
				AnimationUtils.loadAnimation(this, R.anim.transition_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_in_vertical) };
		outAnimations = new Animation[] {
				AnimationUtils.loadAnimation(this, R.anim.transition_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_out_vertical) };

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		// Touches on the root layout go to onTouch, which handles pinch zoom and forwards other
		// gestures.
		rootLayout.setOnTouchListener(this);

		moreButton = (ImageView) findViewById(R.id.moreImageView);
		moreButton
				.setOnCreateContextMenuListener(new ImagesContextMenuListener(
						this));
		moreButton.setOnClickListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		titleText = (TextView) findViewById(R.id.activityTitle);
		lowerLayout = (View) findViewById(R.id.viewDownerLayout);
		upperLayout = (View) findViewById(R.id.viewUpperLayout);
		orderText = (TextView) findViewById(R.id.imageorder);
		backButton = (Button) findViewById(R.id.backButton);
		deleteButton = (ImageView) findViewById(R.id.imagedelete);
		sendButton = (ImageView) findViewById(R.id.imagesend);
		slideshowButton = (ImageView) findViewById(R.id.imageslideshow);
		enlargeButton = (ImageView) findViewById(R.id.imageenlarge);
		reduceButton = (ImageView) findViewById(R.id.imagereduce);
		saveButton = (ImageView) findViewById(R.id.imagesave);
		imageView = (ImageViewTouch) findViewById(R.id.image);

		imageView.getImageViewMatrix();
		slideViews[0] = (ImageViewTouchBase) findViewById(R.id.image1_slideShow);
		slideViews[1] = (ImageViewTouchBase) findViewById(R.id.image2_slideShow);
		// The same cache is given to imageView as its recycler.
		imageCache = new BitmapCache();
		imageView.setRecycler(imageCache);
		baseShowContainer = findViewById(R.id.baseShowContainer);
		slideShowContainer = findViewById(R.id.slideShowContainer);
		gestureDetector = new GestureDetector(this,
				new ImagesGestureListener(this));
		// The delete progress dialog is built once here and reused for every delete.
		progressDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
		deleteProgressView = getLayoutInflater().inflate(
				R.layout.deleteprogresslayout, null);
		deleteText = (TextView) deleteProgressView
				.findViewById(R.id.deleteText);
		closeDeleteButton = (Button) deleteProgressView
				.findViewById(R.id.closeDeleteButton);
		closeDeleteButton.setOnClickListener(this);
		progressDialog.setContentView(deleteProgressView);
		progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		slideshowButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		imageList = new ArrayList();
		// The MotionEvent methods are checked by reflection so onTouch uses multi-pointer calls
		// only where they are declared.
		Method[] motions = MotionEvent.class.getDeclaredMethods();
		for (Method method : motions) {
			if (method.getName().equals("getPointerCount"))
				hasPointerCount = true;
			if (method.getName().equals("getPointerId"))
				hasPointerId = true;
		}
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			final Uri uri = intent.getData();
			if (uri != null) {
				// currentPath starts as the URI path, which for a file URI is the file itself; the
				// branches below may replace it.
				currentPath = uri.getPath();
				if (!Strings.isEmpty(uri.toString())) {
					if (uri.toString().startsWith("content://")) {
						// Message attachments are decoded from the message part with that id and
						// shown in MODE_SINGLE, which leaves imageList empty.
						if (uri.toString().startsWith("content://mms")) {
							// 彩信图片处理
							try {
								long id = ContentUris.parseId(uri);
								if (id > 0L) {
									Bitmap bitmap = loadMmsImage(id);
									mode = MODE_SINGLE;
									if (bitmap != null && !bitmap.isRecycled()) {
										imageView.setRotatedBitmap(
												new RotatedBitmap(bitmap, 0), true);
									}
								}
							} catch (Exception ex) {
							}
						} else if (uri.toString().indexOf(
								"mail.attachmentprovider") > 0) {
							// 邮件中的图片处理
							try {
								Bitmap bitmap = loadUriImage(uri);
								mode = MODE_SINGLE;
								if (bitmap != null && !bitmap.isRecycled()) {
									imageView.setRotatedBitmap(new RotatedBitmap(
											bitmap, 0), true);
								}
							} catch (Exception ex) {
							}
						} else if (uri.toString().startsWith("content://media")) {
							// 默认如对图片文件的是引用，加载所有图片
							if (mediaUri.equals(uri.toString().trim())) {
								allImages = true;
								loadRandomImage();
							} else {
								if (uri
										.toString()
										.startsWith(
												"content://media/external/images/media?bucketId=")) {
									// Removing the prefix leaves the numeric id, which may be
									// negative; "...?bucketId=42" parses to 42, while an
									// empty id loads nothing.
									String bucket_id = uri
											.toString()
											.replace(
													"content://media/external/images/media?bucketId=",
													"");

									if (!"".equals(bucket_id)) {
										try {
											long id = Long.parseLong(bucket_id);
											loadBucketImages(id);
										} catch (Exception ex) {
										}

									}

								} else {
									try {
										// A single media item with id above 0 is resolved to its
										// file and its folder is listed; an id of 0 or below falls
										// back to listing every image.
										long id = ContentUris.parseId(uri);
										if (id > 0L) {
											File file = ImageUtil.getImageFile(
													this, id);
											if (file != null && file.exists()) {

												mode = MODE_NORMAL;
												currentPath = file.getPath();
												loadSiblingImages(currentPath);

											}
										} else {
											allImages = true;
											loadRandomImage();
										}
									} catch (Exception ex) {
										Log.e("ImagesView", "Exception", ex);
									}

								}
							}
						} else {

							// Content URIs from any other provider also list every image.
							allImages = true;
							loadRandomImage();
						}

					} else {
						// A non-content URI such as a file URI lists the images beside its path.
						loadSiblingImages(currentPath);

					}

				} else {
					if (!Strings.isEmpty(currentPath))
						loadSiblingImages(currentPath);
				}
			}

		} else if ("com.cooliris.media.action.REVIEW".equals(intent.getAction())) {
			// The review action carries a media item URI whose id is resolved to the file to open.
			File file = ImageUtil.getImageFile(this, ContentUris.parseId(intent
					.getData()));
			if (file != null && file.exists()) {
				currentPath = file.getPath();
				loadSiblingImages(currentPath);
			}
		}
		// 自动更新图片库路径
		scheduleUpdate();
	}

	private Bitmap loadMmsImage(long mid) {
		// Builds the message-part URI from the id and decodes the stream at full size; any failure
		// is logged and null is returned.
		Bitmap bitmap = null;
		Uri uri = Uri.parse("content://mms/part/" + mid);
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (java.lang.Exception e) {
			Log.v(tag, "Exception" + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (java.lang.Exception e) {
					Log.v(tag, "Exception" + e.getMessage());
				}
			}
		}
		return bitmap;
	}

	private Bitmap loadUriImage(Uri contentUri) {
		// Decodes any content URI at full size; a failure is logged and null is returned, so
		// callers check for null before showing.
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(contentUri);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (java.lang.Exception e) {
			Log.v(tag, "Exception" + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (java.lang.Exception e) {
					Log.v(tag, "Exception" + e.getMessage());
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache's bitmaps are released before the reference is dropped.
		if (imageCache != null) {
			imageCache.clearAll();
			imageCache = null;
		}
		if (imageList != null) {
			imageList.clear();
			imageCache = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an edit the back key sets the result and finishes; a whole-library view finishes
		// directly; the superclass handles the key in every case.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (edited) {
				if (savedFile != null && savedFile.exists()) {
					setResult(RESULT_OK, new Intent().setData(Uri
							.fromFile(savedFile)));
				}
				else
					setResult(RESULT_OK);
				finish();
			} else {
				if (allImages)
					this.finish();
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onItemDeleted(FileInfo file) {
		// These callbacks may run on the delete thread, so each only forwards its data to handler
		// for the main thread.
		HandlerUtil.sendMessageWithObj(handler, MSG_SINGLE_FILE_DELETE, file);
	}

	@Override
	public final void onProgress(int value) {
		HandlerUtil.sendMessageWithArg(handler, MSG_PROGRESS_UPDATE, value);

	}

	@Override
	public final void onFileDeleted(String path) {
		HandlerUtil.sendMessageWithObj(handler, MSG_IMAGE_DELETE, path);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 112 && data != null) {

			// The crop result carries its image URI in the intent's action string rather than in
			// its data.
			final Uri uri = Uri.parse(data.getAction());
			if (uri != null) {
				savedFile = ImageUtil.getImageFile(this, ContentUris
						.parseId(uri));

				if (savedFile != null && savedFile.exists()) {
					// currentIndex is reset, then replaced by the reload if the saved file is
					// listed. edited makes back return RESULT_OK with this file.
					// Cached bitmaps are keyed by index, which the reload changes, so all are dropped.
					imageCache.clearAll();
					currentIndex = 0;
					currentPath = savedFile.getAbsolutePath();
					loadSiblingImages(currentPath);
					showImage(currentIndex, true);
					scheduleUpdate();
					edited = true;

				}

			}
		}
		// The superclass is called for every request code, including ones this method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		// paused is cleared before showImage so that showControls is allowed to run.
		super.onStart();
		paused = false;
		if (mode == MODE_NORMAL)
			showImage(currentIndex, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping cancels the hide timer and leaves a running slideshow; setMode(MODE_NORMAL)
		// calls showImage on the way out.
		paused = true;
		handler.removeCallbacks(hideControlsTask);
		if (mode == MODE_SLIDESHOW)
			setMode(MODE_NORMAL);

		// The main view is cleared to free its bitmap, except in MODE_SINGLE, because onStart
		// reloads only in MODE_NORMAL and a single stream image would not come back.
		if (imageView != null && mode != MODE_SINGLE)
			imageView.clear();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Two fingers on a device with multi-touch support pinch-zoom; the Euclidean distance
		// between the pointers is measured on every event.
		if (event.getPointerCount() == 2 && hasPointerCount && hasPointerId) {
			float distance, oldDistance, newDistance;
			distance = (float) Math.pow(Math.pow(
					event.getX(0) - event.getX(1), 2)
					+ Math.pow(event.getY(0) - event.getY(1), 2), 0.5);
			switch (event.getAction()) {
			case 5:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// Remember the starting distance between the two fingers
				lastSpan = distance;
				break;
			case MotionEvent.ACTION_MOVE:
				// The zoom factor is 5 raised to the relative change in finger distance: spreading
				// from 100 to 110 px gives 5^0.1, about 1.175, and pinching to 90 gives about
				// 0.851. lastSpan is updated on every move, so factors compound, and the result is
				// bounded by the minimum and maximum zoom.
				float multiplier = 5;
				oldDistance = lastSpan;
				newDistance = distance;
				newDistance = (newDistance - oldDistance) / oldDistance;
				newDistance = (float) Math.pow(multiplier, newDistance);
				lastSpan = distance;
				ImageViewTouch imageView = this.imageView;
				float scale = imageView.getScale();
				float maxZoom = imageView.getMaxZoom();
				if (newDistance * scale >= maxZoom) {
					imageView.zoomTo(maxZoom);
				} else if (newDistance * scale < imageView.getMinZoom()) {
					imageView.zoomTo(imageView.getMinZoom());
				} else {
					imageView.zoomTo(newDistance * scale);
				}
				break;
			default:
				break;
			}

		} else if (mode != MODE_SINGLE) {
			// One-finger events go to the gesture detector, except in MODE_SINGLE where there is
			// no list to move through.
			gestureDetector.onTouchEvent(event);
		}

		// Every touch is consumed, so views beneath the root layout never receive it.
		return true;
	}

}
