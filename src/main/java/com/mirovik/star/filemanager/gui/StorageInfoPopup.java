/*
 * Popup that reports phone data storage and the storage given by StorageInfo, each as sizes and as
 * a pie chart rendered offscreen into a bitmap. It also shows six category sizes read from
 * FileManagerApplication's list adapter. The constructor binds views, fills every text and draws
 * the phone chart, then calls drawStorageChart for the second chart. showAtLocation re-reads the
 * six sizes each time the popup opens. StorageStatsHandler shares the package-visible labels, size
 * fields and formatSize, and its code 3 redraws the second chart from the cached sizes. The clean
 * button opens TempFileCleanActivity; the close views or a downward swipe dismiss the popup.
 */
package com.mirovik.star.filemanager.gui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Html;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.task.FileActionTask;
import com.mirovik.star.filemanager.ui.pie.PieChartView;
import com.mirovik.star.filemanager.ui.pie.PieSlice;
import com.mirovik.star.filemanager.util.StorageInfo;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class StorageInfoPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	Context context;
	/**
	 * Default side length in pixels; the constructor replaces it with the width of the
	 * piechart_cover drawable, and both chart bitmaps are square at this size.
	 */
	private int chartSize = 109;
	/**
	 * Reassigned by each chart draw; after drawStorageChart replaces it, the phone chart's bitmap
	 * stays referenced only by phoneDataImage.
	 */
	private Bitmap chartBitmap = null;
	private TextView storageDataText, phoneDataText;
	private Button cleanButton;
	private ImageView storageDataImage, phoneDataImage;
	private long totalSize;
	private ActivityManager activityManager;
	private Bitmap coverBitmap;

	private TextView availableText;
	private TextView unAvailableText;
	private TextView totalText;

	private TextView availableSDcardText;
	private TextView unAvailableSDcardText;
	private TextView totalSDcardText;

	/**
	 * Package-visible so StorageStatsHandler can rewrite these six labels.
	 */
	TextView documentText;
	TextView apkText;
	TextView archiveText;
	TextView photoText;
	TextView musicText;
	TextView videoText;

	private TextView otherSDText;
	private TextView availableSDText;


	/**
	 * 以下六个变量代表各种文档的总大小
	 */
	long documentSize;
	/**
	 * Each size comes from a different list-adapter getter; the constructor shows the pairing, and
	 * showAtLocation repeats it.
	 */
	long apkSize;
	long archiveSize;
	long photoSize;
	long videoSize;
	long musicSize;

	/**
	 * Touch state for the swipe-to-dismiss check in onTouch; scrolling is reset on each DOWN.
	 */
	private float downY;
	private float upY;
	private boolean scrolling;

	/**
	 * Created with the popup, so it runs on the Looper of the constructing thread; here it only
	 * delays the FileActionTask.
	 */
	private Handler handler = new StorageStatsHandler(this);
	private FileManagerApplication application;



	/**
	 * 空间占用清理弹出框构造函数
	 */
	public StorageInfoPopup(View contentView, Context context, FileManagerApplication application) {
		// Full width, with height from the content; the touch listener set on the content view
		// drives swipe dismissal.
		super(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.application = application;
		this.context = context;
		this.setTouchable(true);
		this.getContentView().setOnTouchListener(this);
		this.getContentView().findViewById(R.id.closedImage).setOnClickListener(this);
		this.getContentView().findViewById(R.id.closeTopText).setOnClickListener(this);

		// Initial category sizes come from the static getListAdapter: documents from getTotal, apk
		// from getUsed, archive from getFree, photo from getCached, video from getBuffered and
		// music from getReserved.
		documentSize = FileManagerApplication.getListAdapter().getTotal();
		apkSize = FileManagerApplication.getListAdapter().getUsed();
		archiveSize = FileManagerApplication.getListAdapter().getFree();
		photoSize = FileManagerApplication.getListAdapter().getCached();
		videoSize = FileManagerApplication.getListAdapter().getBuffered();
		musicSize = FileManagerApplication.getListAdapter().getReserved();

		cleanButton = (Button)getContentView().findViewById(R.id.akeyCleanButton);
		cleanButton.setOnClickListener(this);
		totalSize = StorageInfo.getTotalStorage();
		activityManager = (ActivityManager)context.getSystemService("activity");

		// The cover drawable is decoded only to learn its width for chartSize, and it is recycled
		// at once.
		coverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.piechart_cover);
		chartSize = coverBitmap.getWidth();
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}

		availableText = (TextView)getContentView().findViewById(R.id.availableText);
		unAvailableText = (TextView)getContentView().findViewById(R.id.unAvailableText);
		totalText = (TextView)getContentView().findViewById(R.id.totalText);

		availableSDcardText = (TextView)getContentView().findViewById(R.id.availableSDcardText);
		unAvailableSDcardText = (TextView)getContentView().findViewById(R.id.unAvailableSDcardText);
		totalSDcardText = (TextView)getContentView().findViewById(R.id.totalSDcardText);

		documentText = (TextView)getContentView().findViewById(R.id.documentText);
		apkText = (TextView)getContentView().findViewById(R.id.apkText);
		archiveText = (TextView)getContentView().findViewById(R.id.archiveText);
		photoText = (TextView)getContentView().findViewById(R.id.photoText);
		musicText = (TextView)getContentView().findViewById(R.id.musicText);
		videoText = (TextView)getContentView().findViewById(R.id.videoText);

		otherSDText = (TextView)getContentView().findViewById(R.id.otherSDText);
		availableSDText = (TextView)getContentView().findViewById(R.id.availableSDText);

		// Phone figures come from StatFs on the data directory; used space is total minus
		// available.
		long phoneTotalSize = getTotalDataSize();
		long phoneAvailSize = getAvailableDataSize();

		availableText.setText(formatSize(phoneAvailSize));
		unAvailableText.setText(formatSize(phoneTotalSize - phoneAvailSize));
		totalText.setText(formatSize(phoneTotalSize));

		long sdTotalSize = StorageInfo.getTotalStorage();
		long sdAvailSize = StorageInfo.getAvailableStorage();
		availableSDcardText.setText(formatSize(sdAvailSize));
		unAvailableSDcardText.setText(formatSize(sdTotalSize - sdAvailSize));
		totalSDcardText.setText(formatSize(sdTotalSize));

		documentText.setText(formatSize(documentSize));
		apkText.setText(formatSize(apkSize));
		archiveText.setText(formatSize(archiveSize));
		photoText.setText(formatSize(photoSize));
		musicText.setText(formatSize(musicSize));
		videoText.setText(formatSize(videoSize));

		// Falls back to cheaper configs when allocation fails: ARGB_8888 takes 4 bytes per pixel,
		// ARGB_4444 takes 2 and ALPHA_8 takes 1. For a 100-pixel side that is 40000, 20000 and
		// 10000 bytes. An OutOfMemoryError from the last attempt is not caught.
		try {
			chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError ex) {
			try {
				chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ALPHA_8);
			}
		}

		/**
		 * 显示手机内置存储空间
		 */
		phoneDataImage = (ImageView) getContentView().findViewById(R.id.phoneDataImage);
		// Phone pie: the available slice comes first, then the used slice, both measured against
		// totalPie.
		List<PieSlice> pieList = new ArrayList<PieSlice>();
		long totalPie = getTotalDataSize();
		long availPie = getAvailableDataSize();

		PieSlice availSlice = new PieSlice();
		availSlice.value = availPie;
		availSlice.color = -2763307;
		PieSlice usedSlice = new PieSlice();
		usedSlice.value = totalPie-availPie;
		usedSlice.color = -14235520;
		pieList.add(availSlice);
		pieList.add(usedSlice);

		PieChartView pieChartView = new PieChartView(this.context);
		pieChartView.setLayoutParams(new ViewGroup.LayoutParams(chartSize, chartSize));
		pieChartView.setSize(chartSize, chartSize);
		pieChartView.resetBackgroundColor();
		// The chart view is not added to any layout here; draw is called directly on a Canvas over
		// chartBitmap, which renders the chart into the bitmap the ImageView shows.
		pieChartView.setData(pieList, totalPie);
		pieChartView.postInvalidate();
		pieChartView.draw(new Canvas(chartBitmap));
		phoneDataImage.setBackgroundColor(-1052689);
		phoneDataImage.setImageBitmap(chartBitmap);

		phoneDataText = (TextView) getContentView().findViewById(R.id.phoneDataText);
		// Percent line is formatPercent(availPie, totalPie); for example, 8 GB free of 32 GB shows
		// 25% under the remain string.
		phoneDataText.setText(Html.fromHtml("<font color=\"#535353\" size=\"16\">"+this.context.getString(R.string.remain)+
				"</font><br/><font color=\"#222222\" size=\"16\">"+
				formatPercent((double)availPie, (double)totalPie) + "</font>"));

		drawStorageChart();

	}

	/**
	 * Returns the d1/d2 ratio as a locale percent, and a zero d2 gives "0%" instead of dividing.
	 * Example: 1 and 3 give 33% in an English locale, because the default percent format shows no
	 * fraction digits.
	 */
	private static String formatPercent(double d1, double d2) {
		String s;
		if (d2 == 0) {
			s = "0%";
		} else {
			NumberFormat nf = NumberFormat.getPercentInstance();
			nf.setParseIntegerOnly(true);
			s = nf.format(d1 / d2);
		}
		return s;
	}

	/**
	 * Uses Android's Formatter, so units and decimals follow the context's locale.
	 */
	final String formatSize(long val) {
		return Formatter.formatFileSize(context, val);
	}


	/**
	 * 根据初始化获得的six种文档的大小，以及sdcard的总大小和使用的大小画饼图
	 */
	final void drawStorageChart() {
		storageDataImage = (ImageView) getContentView().findViewById(R.id.storageDataImage);
		try {
			chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError ex) {
			try {
				chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ALPHA_8);
			}
		}

		// Slice order is photo, document, archive, video, music, apk, other, then available;
		// totalPie is StorageInfo's whole total.
		List<PieSlice> pieList = new ArrayList<PieSlice>();
		long totalPie = StorageInfo.getTotalStorage();
		long availPie = StorageInfo.getAvailableStorage();
		/**
		 * 画图片的的内置sdcard的导航图
		 */
		PieSlice photoSlice = new PieSlice();
		photoSlice.value = photoSize;
		photoSlice.color = -11755293;
		pieList.add(photoSlice);

		/**
		 * 画文档的内置sdcard的导航图
		 */
		PieSlice documentSlice = new PieSlice();
		documentSlice.value = documentSize;
		documentSlice.color = -2392506;
		pieList.add(documentSlice);

		/**
		 * 画压缩包的内置sdcard的导航图
		 */
		PieSlice archiveSlice = new PieSlice();
		archiveSlice.value = archiveSize;
		archiveSlice.color = -1352764;
		pieList.add(archiveSlice);

		/**
		 * 画视频的内置sdcard的导航图
		 */
		PieSlice videoSlice = new PieSlice();
		videoSlice.value = videoSize;
		videoSlice.color = -5550169;
		pieList.add(videoSlice);

		/**
		 * 画音乐的内置sdcard的导航图
		 */
		PieSlice musicSlice = new PieSlice();
		musicSlice.value = musicSize;
		musicSlice.color = -8727715;
		pieList.add(musicSlice);

		/**
		 * 画安装包的内置sdcard的导航图
		 */
		PieSlice apkSlice = new PieSlice();
		apkSlice.value = apkSize;
		apkSlice.color = -1516995;
		pieList.add(apkSlice);

		/**
		 * 画其他文件的内置sdcard的导航图
		 */
		PieSlice otherSlice = new PieSlice();
		// Other is the used space the six categories do not cover. Example: a total of 32 GB, 10
		// GB available and categories summing to 15 GB leave 7 GB. It can be negative when the
		// categories exceed used space.
		otherSlice.value = totalPie - availPie - photoSize - documentSize - archiveSize - videoSize - musicSize - apkSize;
		otherSlice.color = -14235520;
		pieList.add(otherSlice);

		/**
		 * 其他文件的大小
		 */
		if (StorageUtils.isSdcardAvailable() && otherSlice.value > 0) {
			otherSDText.setText(formatSize(otherSlice.value));
		} else {
			// Fixed zero text used when the card is unavailable or the other value is not
			// positive.
			otherSDText.setText("0.00B");
		}

		/**
		 * 可用空间的大小
		 */
		availableSDText.setText(formatSize(availPie));
		/**
		 * 画可用空间的内置sdcard的导航图
		 */
		PieSlice availSlice = new PieSlice();
		availSlice.value = (long)StorageInfo.getAvailableStorage();
		availSlice.color = -2763307;
		pieList.add(availSlice);

		PieChartView pieChartView = new PieChartView(this.context);
		pieChartView.setLayoutParams(new ViewGroup.LayoutParams(chartSize,	chartSize));
		pieChartView.setSize(chartSize, chartSize);
		pieChartView.resetBackgroundColor();
		pieChartView.setData(pieList, totalPie);
		pieChartView.postInvalidate();
		pieChartView.draw(new Canvas(chartBitmap));

		storageDataImage.setImageBitmap(chartBitmap);
		storageDataText = (TextView) getContentView().findViewById(R.id.storageDataText);

		// Without a card the percent is forced to 0%, while the chart still draws StorageInfo's
		// values.
		if (StorageUtils.isSdcardAvailable()) {
			storageDataText.setText(Html.fromHtml("<font color=\"#535353\" size=\"16\">"+
					this.context.getString(R.string.remain)+"</font><br/><font color=\"#222222\" size=\"16\">"+
					formatPercent((double)availPie, (double)totalPie) +
					"</font>"));
		} else {
			storageDataText.setText(Html.fromHtml("<font color=\"#535353\" size=\"16\">"+
					this.context.getString(R.string.remain)+"</font><br/><font color=\"#222222\" size=\"16\">0%</font>"));
		}
	}

	/**
	 * Total bytes of the data partition as block count times block size; any exception yields 0,
	 * which formatPercent then shows as 0%.
	 */
	private static long getTotalDataSize() {
		long totalSize = 0L;
		try {
			File path = Environment.getDataDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			totalSize = blockCount * blockSize;
		} catch (Exception e) {
		}
		return totalSize;
	}

	/**
	 * Same as getTotalDataSize but with available blocks; also 0 on any exception.
	 */
	private static long getAvailableDataSize() {
		long availSize = 0L;
		try {
			File path = Environment.getDataDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getAvailableBlocks();
			availSize = blockCount * blockSize;
		} catch (Exception e) {
		}
		return availSize;
	}

    @Override
    public final void onClick(View view) {
        // The clean screen is started first, and the FileActionTask is posted to run 2000 ms later
        // on this popup's handler.
        if(view.getId() == R.id.akeyCleanButton) {
            Intent intent = new Intent(context, TempFileCleanActivity.class);
            context.startActivity(intent);
            handler.postDelayed(new FileActionTask(context,
                    "Enter OnClick",
                    "Scan Trash File"), 2000);
        } else if(view.getId() == R.id.closedImage || view.getId()==R.id.closeTopText) {
            this.dismiss();
        }
    }

	/**
	 * Dismisses after a DOWN, at least one MOVE, and an UP more than 20 px below the start. For
	 * example, down at 100 and up at 130 dismisses. Returns true only for DOWN so the later events
	 * arrive here; otherwise false so the view's own touch handling still runs.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scrolling = false;
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scrolling = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upY = event.getY();
			// downY - upY < -20 means the finger ended more than 20 px lower than it started,
			// since y grows downward.
			if( downY - upY < -20 && scrolling) {
				this.dismiss();
			}
		}
		return event.getAction() == MotionEvent.ACTION_DOWN;
	}
	@Override
	public final void showAtLocation(View view, int gravity, int x, int y) {
		// Sizes are re-read from the application's list adapter on each show so the labels reflect
		// the latest values; the second chart and the other text are not redrawn here.
		documentSize = application.getListAdapter().getTotal();
		apkSize = application.getListAdapter().getUsed();
		archiveSize = application.getListAdapter().getFree();
		photoSize = application.getListAdapter().getCached();
		videoSize = application.getListAdapter().getBuffered();
		musicSize = application.getListAdapter().getReserved();

		documentText.setText(formatSize(documentSize));
		apkText.setText(formatSize(apkSize));
		archiveText.setText(formatSize(archiveSize));
		photoText.setText(formatSize(photoSize));
		musicText.setText(formatSize(musicSize));
		videoText.setText(formatSize(videoSize));
		super.showAtLocation(view, gravity, x, y);
	}
}
