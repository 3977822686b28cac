/*
 * Builds a DeviceInfo from the key=value lines of /system/build.prop, which are read once and
 * cached in a static list shared by later calls. If that file cannot be read, it fills only the
 * release version, model and manufacturer from android.os.Build. readProperty searches the cached
 * lines, so it relies on loadDeviceInfo having filled them first.
 */
package com.mirovik.star.filemanager.analytics;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 获取设备信息
 * 
 */
public final class DeviceInfoReader {

	private static List buildProps = null;
	
	public static DeviceInfo loadDeviceInfo() {
		if (buildProps == null) {
			try {
				buildProps = FileUtil.readLines(new File("/system/build.prop"));
			} catch (IOException e) {
				// buildProps stays null here, so the next call tries to read the file again;
				// android.os.Build holds the same properties meanwhile.
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setReleaseVersion(Build.VERSION.RELEASE);
				deviceInfo.setModel(Build.MODEL);
				deviceInfo.setManufacturer(Build.MANUFACTURER);
				return deviceInfo;
			}
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setBuildId(readProperty("ro.build.id"));
		deviceInfo.setSdkVersion(readProperty("ro.build.version.sdk"));
		deviceInfo.setReleaseVersion(readProperty("ro.build.version.release"));
		deviceInfo.setModel(readProperty("ro.product.model"));
		deviceInfo.setBrand(readProperty("ro.product.brand"));
		deviceInfo.setProductName(readProperty("ro.product.name"));
		deviceInfo.setDevice(readProperty("ro.product.device"));
		deviceInfo.setBoard(readProperty("ro.product.board"));
		deviceInfo.setCpuAbi(readProperty("ro.product.cpu.abi"));
		deviceInfo.setCpuAbi2(readProperty("ro.product.cpu.abi2"));
		deviceInfo.setManufacturer(readProperty("ro.product.manufacturer"));
		deviceInfo.setPlatform(readProperty("ro.board.platform"));
		deviceInfo.setBuildDescription(readProperty("ro.build.description"));
		deviceInfo.setProductVersion(readProperty("ro.product.version"));
		
		return deviceInfo;
	}

	/**
	 * Scans the lines in order and returns the text after the first '=' of the first line whose
	 * key matches exactly, or null if none does. For example, "ro.build.id=ABC" splits at index 11
	 * into key "ro.build.id" and value "ABC". Keys are not trimmed, and lines without '=' are
	 * skipped.
	 */
	private static String readProperty(String propName) {
		String property = null;
		for (String prop : (List<String>) buildProps) {
			int index = prop.indexOf("=");
			if (index < 0) {
				continue;
			}
			if (prop.substring(0, index).equals(propName)) {
				property = prop.substring(index + 1);
				break;
			}
		}
		return property;
	}
	
}
