/*
 * Base activity that records display metrics and a memory budget in static fields, and finds the
 * external storage directory for each instance. The static fields are shared by every instance and
 * are computed only while still zero, so later onCreate calls reuse the first values even if the
 * screen size has changed. showSdcardDialog builds a warning asking the user to mount the card.
 */
package com.mirovik.star.filemanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mirovik.star.filemanager.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoBaseActivity extends Activity {
	
	public static float density = 0F;
	
	public static int densityDpi = 0;
	
	public static int cacheSize = 0;
	
	public static int screenWidth = 0;
	
	public static int screenHeight = 0;
	
	public static int pageSize = 0;
	
	public static int columnCount = 0;
	
	protected static String currentPath = "";
	
	public File sdcardDir;
	
	protected AlertDialog.Builder sdcardDialog;
	
	public static Cursor cursor;
	
	public static ArrayList selectedFiles;
	
	public final void showSdcardDialog() {
		sdcardDialog = new AlertDialog.Builder(this);
		sdcardDialog.setIcon(android.R.drawable.ic_dialog_alert);
		sdcardDialog.setTitle(com.mirovik.star.filemanager.R.string.sdcard);
		sdcardDialog.setMessage(com.mirovik.star.filemanager.R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		sdcardDialog.setPositiveButton(android.R.string.ok, new PhotoBlankClickListener(this));
		// Showing a dialog on an activity that is already finishing would attach it to a window
		// that is going away.
		if (!isFinishing()) {
			sdcardDialog.show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (getResources().getConfiguration().orientation != 2) {
			int orientation = getResources().getConfiguration().orientation;
		}
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// pageSize and columnCount use integer division. On a 480 x 800 screen, pageSize = (1 + 8)
		// * 4 = 36 and columnCount = 2 * (1 + 2) = 6.
		if (density == 0.0F) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			density = displaymetrics.density;
			densityDpi = displaymetrics.densityDpi;
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
			pageSize = (1 + screenHeight / 100) * (screenWidth / 100);
			columnCount = 2 * (1 + screenHeight / 300);
		}
		// With a 64 MB heap, this gives 64 / 9 = 7.
		if (cacheSize == 0) {
			// one ninth of the maximum heap, in megabytes
			cacheSize = (int) (Runtime.getRuntime().maxMemory() / 0x100000L) / 9;
		}
		// Mode 2 is SOFT_INPUT_STATE_HIDDEN, which keeps the soft keyboard hidden when the window
		// opens.
		getWindow().setSoftInputMode(2);
		sdcardDir = Environment.getExternalStorageDirectory();
		// The fixed path means sdcardDir is never null after onCreate.
		if (sdcardDir == null) {
			sdcardDir = new File("/sdcard");
		}
	}
}
