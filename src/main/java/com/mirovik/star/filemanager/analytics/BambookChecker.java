package com.mirovik.star.filemanager.analytics;

import android.os.SystemProperties;
import android.util.Log;

/**
 * 判断当前设备是否是BAMBOOK手机
 * 
 */
public final class BambookChecker {

	public static boolean isBambookPhone() {
		String brand = SystemProperties.get("ro.product.brand");
		Log.e("brand","brand="+brand);
		// Exact, case-sensitive match against the ro.product.brand property.
		return "Bambookphone".equals(brand);
	}

}
