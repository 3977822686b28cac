package com.mirovik.star.filemanager.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utilities for display
 * 
 */
public final class DisplayUtil {

	/**
	 * Loaded from the application context's resources on first success. Later calls ignore their
	 * context argument.
	 */
	private static DisplayMetrics displayMetrics = null;

	/**
	 * Get display resolution info
	 * @param context
	 * @return format: shorter side x longer side
	 */
	public static String getResolution(Context context) {
		if (displayMetrics == null) {
			loadDisplayMetrics(context);
		}
		if (displayMetrics == null) {
			return null;
		}
		// Shorter side comes first, so the result does not depend on orientation. A 1920x1080
		// landscape screen gives "1080x1920", the same as portrait.
		int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		int h = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		return String.format("%dx%d", w, h);
	}
	
	/**
	 * Get display density dpi
	 * @param context
	 * @return
	 */
	public static int getDensityDpi(Context context) {
		if (displayMetrics == null) {
			loadDisplayMetrics(context);
		}
		// 0 means the metrics could not be loaded.
		return displayMetrics == null? 0 : displayMetrics.densityDpi;
	}

	/**
	 * Load display metrics
	 * @param context
	 */
	private static void loadDisplayMetrics(Context context) {
		try {
			Resources resources = context.getApplicationContext().getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			displayMetrics = dm;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
