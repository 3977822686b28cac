/*
 * Reports whether the manifest meta-data holds PAD set to true. The ApplicationInfo is cached in a
 * static field once a lookup succeeds.
 */
package com.mirovik.star.filemanager.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取application meta-data中的PAD标记
 * 
 */
public final class PadChecker {

	private static ApplicationInfo applicationInfo = null;
	
	public static boolean isPad(Context context) {
		boolean isPad = false;
		try {
			if (applicationInfo == null) {
				try {
					PackageManager pm = context.getPackageManager();
					applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (applicationInfo != null) {
				Bundle bundle = applicationInfo.metaData;
				if (bundle != null && bundle.containsKey("PAD")) {
					// A non-Boolean value makes this cast throw, and the outer catch then leaves
					// isPad false.
					isPad = (Boolean)bundle.get("PAD");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPad;
	}

}
