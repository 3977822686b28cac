package com.quararex.stat;

import android.provider.Settings;

import com.mirovik.star.filemanager.analytics.CrashLogReader;
import com.mirovik.star.filemanager.analytics.MacAddressProvider;
import com.mirovik.star.filemanager.util.VersionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class ErrorReportThread extends Thread
{

	final StatManager manager;

	ErrorReportThread(StatManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		String exception = CrashLogReader.readCrashLog();
		if (exception == null || exception.length() == 0)
		{
			return;
		}
		JSONObject error = new JSONObject();
		try
		{
			error.put("application_key", "");
			error.put("android_id", Settings.Secure.getString(manager.context.getContentResolver(), "android_id"));
			error.put("mac", MacAddressProvider.getMacAddress(manager.context));
			if (manager.buildInfo != null)
			{
				error.put("os_version", manager.buildInfo.getReleaseVersion());
				error.put("model", manager.buildInfo.getModel());
			}
			error.put("version_code", String.valueOf(VersionHelper.getVersionCode(manager.context)));
			error.put("app", manager.context.getPackageName());
			error.put("error_content", exception);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		List ls = new ArrayList();
		ls.add(new BasicNameValuePair("API", "Service.ErrorReport"));
		ls.add(new BasicNameValuePair("Param", error.toString()));
		boolean result = StatManager.postToService("Service.ErrorReport", ls);
		if (!result)
		{
			manager.cacheEvent(2, error);
		}
	}
}
