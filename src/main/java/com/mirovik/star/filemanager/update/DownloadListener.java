/*
 * Receives the total size, running byte count and finished file from ApkDownloader.
 */
package com.mirovik.star.filemanager.update;

import java.io.File;

public interface DownloadListener {

	public void onTotalSize(int length);

	public void onProgress(int progress);
	
	public void onDownloadComplete(File apk);
}
