/*
 * Returns the string stored under APPLICATION_CHANNEL in the app's manifest meta-data, or null
 * when the package lookup, the meta-data or the key is missing. The ApplicationInfo is fetched
 * once and kept in a static field for later calls.
 */
package com.mirovik.star.filemanager.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 获取application中设置的自定义channel
 * 
 */
public final class ApplicationChannel {
	
	/**
	 * Stays null after a failed lookup, so the next call tries again.
	 */
	private static ApplicationInfo applicationInfo = null;
	
	public static String getChannel(Context context) {
		String channel = null;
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
				if (bundle != null && bundle.containsKey("APPLICATION_CHANNEL")) {
					channel = (String)bundle.get("APPLICATION_CHANNEL");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return channel;
	}

}
