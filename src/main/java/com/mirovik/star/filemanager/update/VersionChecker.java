/*
 * Fetches a small text file over HTTP and turns it into an UpdateInfo: line one is the version
 * code, line two the download URL, and every later line joins the release notes. The result goes
 * to the VersionListener if one is set, otherwise to the UpdateCallback.
 */
package com.mirovik.star.filemanager.update;

import com.mirovik.star.filemanager.util.Strings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class VersionChecker implements Runnable {

	private VersionListener versionListener;
	private UpdateCallback callback;

	public final void setVersionListener(VersionListener listener) {
		this.versionListener = listener;
	}

	public final void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		InputStream in = null;
		BufferedReader br = null;

		UpdateInfo newVersion = null;
		try {
			URL u = new URL("http://files.example/upload/file_manager_version.php");
			URLConnection conn = u.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/4.0");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();

			in = conn.getInputStream();

			br = new BufferedReader(new InputStreamReader(in));
			String oneLine,versionCode = null, url = null;
			StringBuffer what = new StringBuffer();
			int index = 0;
			// index counts the lines read, so the first two become fields and the rest, each
			// followed by a newline, become notes; the three lines "5", a URL and "fix" give the
			// notes "fix".
			while ((oneLine = br.readLine()) != null) {
				if (oneLine != null) {
					if (index == 0) {
						versionCode = oneLine;
					} else if (index == 1) {
						url = oneLine;
					} else {
						what.append(oneLine).append("\n");
					}
					index++;
				}
			}
			// If either of the first two lines is missing or empty, newVersion stays null, and
			// that null is still delivered.
			if (!Strings.isEmpty(versionCode) && !Strings.isEmpty(url)) {
				newVersion = new UpdateInfo(versionCode.trim(), url.trim(), what.toString().trim());
			}

			if(versionListener != null){
				versionListener.onVersionChecked(newVersion);
			} else if (callback != null){
				callback.onVersionFound(newVersion);
			}
		} catch (Exception e) {
			// Failures reach only the callback; a VersionListener gets no signal on error.
			if (callback != null) {
				callback.onError();
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
	}

}
