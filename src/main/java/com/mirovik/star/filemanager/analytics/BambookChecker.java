package com.mirovik.star.filemanager.analytics;

import android.os.Build;
import android.util.Log;

/**
 * 判断当前设备是否是BAMBOOK手机
 * 
 */
public final class BambookChecker {

	public static boolean isBambookPhone() {
		String brand = Build.BRAND;
		Log.e("brand","brand="+brand);
		// Exact, case-sensitive match against the ro.product.brand property (Build.BRAND).
		return "Bambookphone".equals(brand);
	}

}
