/*
 * Downloads a URL on a background thread into a temp directory as filemanager.apk, reporting size,
 * progress and completion to a DownloadListener. The constructor picks the target directory and
 * deletes any earlier file there, and run does the transfer. onRefresh sets a flag that stops the
 * transfer between chunks and suppresses the completion callback.
 */
package com.mirovik.star.filemanager.update;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.util.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ApkDownloader implements Runnable,
		RefreshListener {
	private final String tag = "VersionDownloaderRunnable";
	
	private static int bufferSize = 8096;
	private String fileName = "filemanager.apk";
	private String url;
	private boolean cancelled;
	private DownloadListener listener;
	private File directory;
	private File targetFile;
	
	public ApkDownloader(Context context, String url, DownloadListener listener) {
		this.url = url;
		this.listener = listener;
		
		// Preference order is /mnt/sdcard2 if it exists and is writable, else external storage,
		// either with a hidden .temp subfolder; if neither exists, a temp folder under the app's
		// data directory is used.
		directory = Environment.getExternalStorageDirectory();
		
		File sdcard2 = new File("/mnt/sdcard2");
		if(sdcard2.exists() && sdcard2.canWrite()){
			directory = sdcard2;
		}
		
		if(directory == null || !directory.exists()){
			directory = new File("/data/data/"+context.getPackageName()+"/temp");
			if(directory != null && !directory.exists()){
				directory.mkdirs();
			}
		} else {
			directory = new File(directory.getAbsolutePath() + "/.temp");
			if (directory != null && !directory.exists()) {
				directory.mkdirs();
			}
		}
		targetFile = new File(directory, fileName);
		// A file from an earlier run is removed before this download writes its own.
		if(targetFile != null && targetFile.exists()){
			targetFile.delete();
		}
	}
	
	@Override
	public final void onRefresh() {
		cancelled = true;
	}

	@Override
	public final void run() {
		if(Strings.isEmpty(url) || cancelled){
			return;
		}

		FileOutputStream out = null;
		InputStream in = null;
		BufferedInputStream bis = null;

		byte[] buffer = new byte[bufferSize];
		boolean failed = false;

		try{
			if(cancelled){
				return;
			}
			
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/4.0");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			// getContentLength returns -1 when the server sends no length, and that value is
			// passed on unchanged.
			int totalLength = conn.getContentLength();
			if(listener != null){
				listener.onTotalSize(totalLength);
			}
			
			int progress = 0;
			in = conn.getInputStream();
			bis = new BufferedInputStream(in);
			out = new FileOutputStream(targetFile);
			int len = -1;
			while ((len = bis.read(buffer)) != -1) {
				if(cancelled){
					return;
				}

				out.write(buffer, 0, len);
				
				// progress is the running byte total, so reads of 8096 and then 500 bytes report
				// 8096 and then 8596.
				progress += len;
				if(listener != null){
					listener.onProgress(progress);
				}
			}
		} catch(Exception e) {
			Log.e(tag, "Exception", e);
			failed = true;
		} finally {
			try {
				if(out != null) out.close();
				if(in != null) in.close();
				if(bis != null) bis.close();
			} catch(Exception e){}

			// Completion is reported only when no exception occurred and no cancel arrived; a
			// cancel mid-loop returns early but still closes the streams here.
			if(!failed && !cancelled && listener != null && targetFile != null && targetFile.exists()){
				listener.onDownloadComplete(targetFile);
			}
		}
	}
}
