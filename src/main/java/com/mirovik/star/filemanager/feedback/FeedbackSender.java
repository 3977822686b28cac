/*
 * Posts the feedback text as UTF-8 on whatever thread runs it, reads the whole response, then
 * reports through FeedbackCallback. It reports 1 when the trimmed body is exactly "1" and 0
 * otherwise, and any exception also yields 0. cancel() sets a flag that is checked before
 * connecting and after each chunk is read, and a cancelled run returns without calling the
 * callback.
 */
package com.mirovik.star.filemanager.feedback;

import android.util.Log;

import com.mirovik.star.filemanager.util.Strings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FeedbackSender implements Runnable {

	private static final String URL = "http://feedback.example/feedback/index.php";
	private static final String TAG = "FeedbackRunnable";
	private static int bufferSize = 8096;

	private FeedbackCallback callback;
	private StringBuffer data;
	private boolean cancelled;


	public FeedbackSender(StringBuffer data, FeedbackCallback callback) {
		this.data = data;
		this.callback = callback;
	}

	public final void cancel() {
		cancelled = true;
	}
	@Override
	public final void run() {
		URLConnection connection = null;
		InputStream in = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

		byte[] buffer = new byte[bufferSize];
		try {
			if (cancelled) {
				return;
			}
			URL url = new URL(URL);
			connection = url.openConnection();
			connection.setRequestProperty("User-Agent",
			"Mozilla/4.0");
			// Connecting and reading each time out after 10 seconds. A timeout lands in the catch
			// and reports 0.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Output must be enabled before connect() so that getOutputStream() can send the body.
			connection.setDoOutput(true);
			connection.connect();

			OutputStream out = connection.getOutputStream();
			out.write(data.toString().getBytes("UTF-8"));
			out.close();


			in = connection.getInputStream();
			bis = new BufferedInputStream(in);
			baos = new ByteArrayOutputStream();
			int count = -1;
			while((count = bis.read(buffer)) != -1) {
				// Returns without a result, and the finally block still closes the streams.
				if (cancelled) {
					return;
				}
				baos.write(buffer, 0, count);
			}

			String responeStr = baos.toString().trim();
			Log.e("responeStr", "responeStr="+responeStr);
			if (callback != null) {
				if (Strings.isEmpty(responeStr)) {
					callback.onResult(0);
				} else {
					if("1".equals(responeStr)) {
						callback.onResult(1);
					} else {
						callback.onResult(0);
					}
				}
			}

		} catch (Exception e) {
			//反馈失败
			if (callback != null) {
				callback.onResult(0);
			}
			Log.e(TAG, "Exception", e);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception ex) {}
		}
	}

}
