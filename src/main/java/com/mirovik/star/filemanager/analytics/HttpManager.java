package com.mirovik.star.filemanager.analytics;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Http util
 * 
 */
public final class HttpManager {

	Constants httpHelper = null;
	String logTag = "HttpManager===";
	
	public HttpManager() {
		this.httpHelper = new Constants();
	}
	

	/**
	 * POST
	 * @param url
	 * @param nameValuePairs
	 * @return Server response
	 */
	public final String post(String url, List nameValuePairs) {
		// Returns the trimmed body of a 200 response, and null for any other status and for an
		// I/O error. Connecting and waiting for data each time out after 5 seconds.
		HttpClient httpClient = null;
		String response = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			BasicHttpParams httpParams = new BasicHttpParams();

			/*设置请求超时5秒钟 */  
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			/*设置等待数据超时5秒钟 */  
			HttpConnectionParams.setSoTimeout(httpParams, 5000);  
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			httpClient = new DefaultHttpClient(httpParams);
			Log.i(logTag, "Begin execute...");
			
			HttpResponse resp = httpClient.execute(httpPost);
			
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.i(logTag, "HttpStatus.SC_OK");
				response = EntityUtils.toString(resp.getEntity());
				response = response.trim();
			} else {
				Log.i(logTag, "statusCode != HttpStatus.SC_O");
				httpPost.abort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so each call releases its connections.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
		
	}
	
}
