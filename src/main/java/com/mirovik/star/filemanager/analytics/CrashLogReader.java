/*
 * Dumps the AndroidRuntime error lines held by logcat and returns them only when they mention
 * packagePrefix, then clears the log buffer so a later call reads only newer entries.
 */
package com.mirovik.star.filemanager.analytics;

/**
 * 获取设备错误日志
 * 
 */
public final class CrashLogReader {
	
	public static String packagePrefix = "com.mirovik.star";

	public CrashLogReader() {
	}
	
	public static String readCrashLog() {
		String result = null;
		try {
			Process process = Runtime.getRuntime().exec("logcat -d -v time -s AndroidRuntime:E");
			String log = FileUtil.readStream(process.getInputStream());
			result = log;
			if (log == null || !log.contains(packagePrefix)) {
				return null;
			}
			
			// Strips leading lines that begin with "---" so the result starts at a log entry.
			while (result.startsWith("---")) {
				if (result.indexOf('\n') != -1) {
					result = result.substring(result.indexOf('\n') + 1);
				}
			}
			
			if (result != null) {
				Runtime.getRuntime().exec("logcat -c");
			}
		} catch (Exception e) {
			
		}
		return result;
	}

}
