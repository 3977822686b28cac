package com.quararex.stat;

import android.util.Log;

import com.mirovik.star.filemanager.analytics.Constants;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts URL-encoded form parameters to the statistics server.
 */
public final class HttpManager
{

	String tag;

	Constants config;

	public HttpManager()
	{
		tag = "HttpManager===";
		config = null;
		config = new Constants();
	}

	/**
	 * Returns the response body if the server answered {"rsp":1}, otherwise
	 * null.
	 */
	public final String post(String urlStr, List list)
	{
		String response = null;

		HttpClient httpclient = null;
		try
		{
			HttpPost httppost = new HttpPost(urlStr);
			httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			httpclient = new DefaultHttpClient(params);

			Log.i(tag, "Begin execute...");
			HttpResponse httpEntity = httpclient.execute(httppost);
			if (httpEntity.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				response = EntityUtils.toString(httpEntity.getEntity());
				Log.i(tag, "Response:" + response);
				if (response.compareTo("{\"rsp\":1}") != 0)
				{
					response = null;
				}
			}
			else
			{
				Log.i(tag, "statusCode != HttpStatus.SC_O");
				httppost.abort();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}

		return response;
	}
}
