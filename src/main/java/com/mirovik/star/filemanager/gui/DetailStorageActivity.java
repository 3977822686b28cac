/*
 * Shows internal (data partition) and external storage usage as text labels and two pie charts
 * drawn off-screen into bitmaps. onCreate seeds six per-category byte counts from an intent long
 * array, reads partition sizes through StatFs and draws both charts once. While the activity is
 * between onResume and onStop it is the MediaScanner listener. New sizes or stats arriving through
 * the StatsCallback methods are stored in fields and passed on as handler messages.
 * refreshCategoryTexts rebuilds the category labels and the external chart from those fields.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.StatsCallback;
import com.mirovik.star.filemanager.ui.pie.PieChartView;
import com.mirovik.star.filemanager.ui.pie.PieSlice;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailStorageActivity extends Activity implements View.OnClickListener, StatsCallback {

    private ImageView phoneDataImage;

    private TextView availableText;

    private TextView unAvailableText;

    private TextView totalText;

    private TextView availableSDcardText;

    private TextView unAvailableSDcardText;

    private TextView totalSDcardText;

    TextView documentText;

    TextView apkText;

    TextView archiveText;

    TextView photoText;

    TextView musicText;

    TextView videoText;

    /**
     * Raw intent extra, read by index as document, apk, archive, photo, video, music; onCreate
     * needs at least six entries when the extra is present.
     */
    private long[] extraStorageSizes;

    private ImageView storageDataImage;

    private Bitmap coverBitmap;

    /**
     * Side length in pixels of both chart bitmaps; onCreate replaces this default with the width
     * of the cover drawable so the charts match it.
     */
    private int chartSize = 109;

    private Bitmap chartBitmap;

    long documentSize;

    long apkSize;

    long archiveSize;

    long photoSize;

    long videoSize;

    long musicSize;

    /**
     * Cached external total in bytes; zero means it has not been read yet or StatFs failed, which
     * is why the callbacks re-read it while it is zero.
     */
    private long externalTotalBytes;

    private ActivityManager activityManager;

    /**
     * Both callbacks queue their work here (message codes 1, 2 and 3) instead of touching views
     * themselves.
     */
    private Handler handler = new DetailStorageHandler(this);

    /**
     * Divides as doubles, so a zero total yields a non-finite ratio rather than an
     * ArithmeticException; for example 8 GB free of 32 GB gives 0.25, formatted as a locale
     * percent string such as 25%.
     */
    private static String formatPercent(double n, double total) {
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setParseIntegerOnly(true);
        return percentFormat.format(n / total);
    }

    static String formatSize(DetailStorageActivity activity, long size) {
        return Formatter.formatFileSize(activity, size);
    }

    /**
     * Renders the external chart into a fresh bitmap each call by drawing a PieChartView straight
     * onto a Canvas, never adding the view to the layout, then shows the bitmap in
     * storageDataImage.
     */
    final void updateStorageChart() {
        storageDataImage = (ImageView) findViewById(R.id.storageDataImage);
        // The 4444 config is tried first; if it throws an Exception, an alpha-only 8-bit bitmap of
        // the same size is used.
        try {
            chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ALPHA_8);
        }
        if (chartBitmap != null && !chartBitmap.isRecycled()) {
            List<PieSlice> pies = new ArrayList<PieSlice>();
            long totalSize = getExternalTotalBytes();
            long available = getExternalAvailableBytes();
            PieSlice photo = new PieSlice();
            photo.value = photoSize;
            photo.color = 0xFF4CA0E3;
            pies.add(photo);
            PieSlice document = new PieSlice();
            document.value = documentSize;
            document.color = 0xFFDB7E46;
            pies.add(document);
            PieSlice archive = new PieSlice();
            archive.value = archiveSize;
            archive.color = 0xFFEB5BC4;
            pies.add(archive);
            PieSlice video = new PieSlice();
            video.value = videoSize;
            video.color = 0xFFAB4FA7;
            pies.add(video);
            PieSlice music = new PieSlice();
            music.value = musicSize;
            music.color = 0xFF7AD35D;
            pies.add(music);
            PieSlice apk = new PieSlice();
            apk.value = apkSize;
            apk.color = 0xFFE8DA3D;
            pies.add(apk);
            // Covers used space not counted in any category, so all eight slices add up to
            // totalSize; for example total 32 GB, free 12 GB and categories summing 15 GB leave 5
            // GB here.
            PieSlice other = new PieSlice();
            other.value = totalSize - available - photoSize - documentSize - archiveSize - videoSize - musicSize - apkSize;
            other.color = 0xFF26C880;
            pies.add(other);
            // Reads free space again rather than reusing available, so the slice and the title
            // percentage come from two separate StatFs calls.
            PieSlice avail = new PieSlice();
            avail.value = getExternalAvailableBytes();
            avail.color = 0xFFD5D5D5;
            pies.add(avail);
            PieChartView chartView = new PieChartView(this);
            // The title shows the free share of external storage, not the used share.
            chartView.setTitle(formatPercent(available, totalSize));
            chartView.setLayoutParams(new ViewGroup.LayoutParams(chartSize, chartSize));
            chartView.setSize(chartSize, chartSize);
            chartView.resetBackgroundColor();
            chartView.setData(pies, totalSize);
            chartView.postInvalidate();
            Canvas canvas = new Canvas(chartBitmap);
            chartView.draw(canvas);
            storageDataImage.setImageBitmap(chartBitmap);
        }
    }

    /**
     * Any StatFs failure is swallowed and reported as 0 bytes. blocSize is a long, so the
     * multiplication is done in long; for example 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000, past the int range.
     */
    private static long getExternalAvailableBytes() {
        long availableByte = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blocSize = statFs.getBlockSize();
            availableByte = statFs.getAvailableBlocks() * blocSize;
        } catch (Exception ex) {

        }
        return availableByte;
    }

    /**
     * Same pattern as the external helpers but for the data partition and its total block count;
     * returns 0 on any exception.
     */
    private static long getDataTotalBytes() {
        long availableByte = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blocSize = statFs.getBlockSize();
            availableByte = statFs.getBlockCount() * blocSize;
        } catch (Exception ex) {

        }
        return availableByte;
    }

    private static long getDataAvailableBytes() {
        long availableByte = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blocSize = statFs.getBlockSize();
            availableByte = statFs.getAvailableBlocks() * blocSize;
        } catch (Exception ex) {

        }
        return availableByte;
    }

    private static long getExternalTotalBytes() {
        long totalBytes = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blocSize = statFs.getBlockSize();
            totalBytes = statFs.getBlockCount() * blocSize;
        } catch (Exception ex) {

        }
        return totalBytes;
    }

    // Refreshes the per-category size labels and redraws the external storage chart.
    static void refreshCategoryTexts(DetailStorageActivity activity) {
        activity.documentText.setText(activity.getString(R.string.docustr) + " "
                + Formatter.formatFileSize(activity, activity.documentSize));
        activity.apkText.setText(activity.getString(R.string.apk) + " "
                + Formatter.formatFileSize(activity, activity.apkSize));
        activity.archiveText.setText(activity.getString(R.string.archive) + " "
                + Formatter.formatFileSize(activity, activity.archiveSize));
        activity.photoText.setText(activity.getString(R.string.photo) + " "
                + Formatter.formatFileSize(activity, activity.photoSize));
        activity.musicText.setText(activity.getString(R.string.music) + " "
                + Formatter.formatFileSize(activity, activity.musicSize));
        activity.videoText.setText(activity.getString(R.string.video) + " "
                + Formatter.formatFileSize(activity, activity.videoSize));
        activity.updateStorageChart();
    }

    /**
     * Parameter order is document, apk, archive, photo, music, video, which differs from the
     * intent array's order where video comes before music. Only fields are updated here; label and
     * chart refresh is left to whatever handles message 3.
     */
    @Override
    public final void onSizesUpdated(long documentSize, long apkSize,
            long archiveSize, long photoSize, long musicSize, long videoSize) {
        this.documentSize = documentSize;
        this.apkSize = apkSize;
        this.archiveSize = archiveSize;
        this.photoSize = photoSize;
        this.musicSize = musicSize;
        this.videoSize = videoSize;
        // Fills the cached total lazily if onCreate's read returned 0.
        if (externalTotalBytes == 0) { 
            externalTotalBytes = getExternalTotalBytes();
        }
        HandlerUtil.sendEmptyMessage(handler, 3); 
    }

    @Override
    public final void onStatsReady(StorageStats stats) {
        if (externalTotalBytes == 0) { 
            externalTotalBytes = getExternalTotalBytes();
        }
        // A null stats object is dropped, so the handler only ever receives non-null StorageStats
        // for message 2.
        if (stats != null) {
            HandlerUtil.sendMessageWithObj(handler, 2, stats); 
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; any other view id is ignored.
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailstoragelayout);
        // Sets a shared static flag in AppConstants as soon as this screen is created.
        AppConstants.hasPending = true;
        if (getIntent() != null) {
            extraStorageSizes = getIntent().getLongArrayExtra("ExtraStorage");

            // Without the extra, all six category sizes stay at 0 until onSizesUpdated delivers
            // real values.
            if (extraStorageSizes != null) {
                documentSize = extraStorageSizes[0];
                apkSize = extraStorageSizes[1];
                archiveSize = extraStorageSizes[2];
                photoSize = extraStorageSizes[3];
                videoSize = extraStorageSizes[4];
                musicSize = extraStorageSizes[5];
            }
        }
        externalTotalBytes = getExternalTotalBytes();
        activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // The cover image is decoded only to read its width for chartSize and is recycled
        // immediately afterwards to free its pixels.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.piechart_cover);
        chartSize = coverBitmap.getWidth();
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }

        documentText = (TextView) findViewById(R.id.documentText);
        apkText = (TextView) findViewById(R.id.apkText);
        archiveText = (TextView) findViewById(R.id.archiveText);
        photoText = (TextView) findViewById(R.id.photoText);
        musicText = (TextView) findViewById(R.id.musicText);
        videoText = (TextView) findViewById(R.id.videoText);
        findViewById(R.id.backButton).setOnClickListener(this);


        availableText = (TextView) findViewById(R.id.availableText);
        unAvailableText = (TextView) findViewById(R.id.unAvailableText);
        totalText = (TextView) findViewById(R.id.totalText);

        availableSDcardText = (TextView) findViewById(R.id.availableSDcardText);
        unAvailableSDcardText = (TextView) findViewById(R.id.unAvailableSDcardText);
        totalSDcardText = (TextView) findViewById(R.id.totalSDcardText);

        // The unavailable label is total minus free for the data partition; when StatFs fails both
        // values are 0 and all three labels show zero.
        long totalSize = getDataTotalBytes();
        long availableSize = getDataAvailableBytes();
        availableText.setText(Formatter.formatFileSize(this, availableSize));
        unAvailableText.setText(Formatter.formatFileSize(this, (totalSize - availableSize)));
        totalText.setText(Formatter.formatFileSize(this, totalSize));

        totalSize = getExternalTotalBytes();
        availableSize = getExternalAvailableBytes();
        availableSDcardText.setText(Formatter.formatFileSize(this, availableSize));
        unAvailableSDcardText.setText(Formatter.formatFileSize(this, (totalSize - availableSize)));
        totalSDcardText.setText(Formatter.formatFileSize(this, totalSize));

        // These six labels repeat the format that refreshCategoryTexts uses, so the two must be
        // changed together to keep the text consistent.
        documentText.setText(getString(R.string.docustr) + " "
                + Formatter.formatFileSize(this, documentSize));

        apkText.setText(getString(R.string.apk) + " "
                + Formatter.formatFileSize(this, apkSize));

        archiveText.setText(getString(R.string.archive) + " "
                + Formatter.formatFileSize(this, archiveSize));

        photoText.setText(getString(R.string.photo) + " "
                + Formatter.formatFileSize(this, photoSize));

        musicText.setText(getString(R.string.music) + " "
                + Formatter.formatFileSize(this, musicSize));

        videoText.setText(getString(R.string.video) + " "
                + Formatter.formatFileSize(this, videoSize));

        // Same bitmap fallback as updateStorageChart; this bitmap is replaced again when
        // updateStorageChart runs below and assigns chartBitmap a new one.
        try {
            chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            chartBitmap = Bitmap.createBitmap(chartSize, chartSize, Bitmap.Config.ALPHA_8);
        }
        if (chartBitmap != null && !chartBitmap.isRecycled()) {
            phoneDataImage = (ImageView)findViewById(R.id.phoneDataImage);
            List<PieSlice> pies = new ArrayList<PieSlice>();
           long totalSize2 = getDataTotalBytes();
           long available = getDataAvailableBytes();
            // The internal chart has only two slices, free and used, with free added first; it
            // reuses the grey and green of the external chart's free and other slices.
            PieSlice avail = new PieSlice();
            avail.value = available;
            avail.color = 0xFFD5D5D5;
            PieSlice unavail = new PieSlice();
            unavail.value = totalSize2 - available;
            unavail.color = 0xFF26C880;
            pies.add(avail);
            pies.add(unavail);
            PieChartView chartView = new PieChartView(this);
            chartView.setTitle(formatPercent(available, totalSize2));
            chartView.setLayoutParams(new ViewGroup.LayoutParams(chartSize, chartSize));
            chartView.setSize(chartSize, chartSize);
            chartView.resetBackgroundColor();
            chartView.setData(pies, totalSize2);
            chartView.postInvalidate();
            Canvas canvas = new Canvas(chartBitmap);
            chartView.draw(canvas);
            phoneDataImage.setBackgroundColor(0xFFEFEFEF);
            phoneDataImage.setImageBitmap(chartBitmap);
        }
        // Draws the external chart from the intent-seeded sizes so it is visible before any
        // scanner callback arrives.
        updateStorageChart();
        HandlerUtil.sendEmptyMessage(handler, 1); 
        // Uses the fly-in-up animation for the incoming screen and a still animation for the
        // outgoing one.
        overridePendingTransition(R.anim.fly_in_up, R.anim.still);
    }

    @Override
    public boolean onKeyDown(int hotKey, KeyEvent event) {
        // Returning true consumes the search key so it has no effect on this screen; all other
        // keys go to the default handling.
        if (hotKey == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(hotKey, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and clearing in onStop means scanner results reach this activity
        // only while it is visible; the two calls must stay paired.
        MediaScanner.getInstance(this).setListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaScanner.getInstance(this).setListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes closes the screen, so tapping empty space acts
        // like back.
        finish();
        return true;
    }

}
