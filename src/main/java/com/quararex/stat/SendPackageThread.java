package com.quararex.stat;

import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class SendPackageThread extends Thread
{

	final StatManager manager;

	SendPackageThread(StatManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		String filepath = (new StringBuilder(Environment.getExternalStorageDirectory() + "/.system/")).append(manager.context.getPackageName()).toString();
		String content = null;
		JSONObject json = null;
		try
		{
			content = FileStore.read(filepath);
			if (content != null)
			{
				json = new JSONObject(content);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (json != null)
		{
			List ls = new ArrayList();
			ls.add(new BasicNameValuePair("API", "Service.SendPackage"));
			ls.add(new BasicNameValuePair("Param", json.toString()));
			boolean result = StatManager.postToService("Service.SendPackage", ls);
			if (result)
			{
				(new File(filepath)).delete();
			}
		}
	}
}
