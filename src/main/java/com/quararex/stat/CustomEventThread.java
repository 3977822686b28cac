package com.quararex.stat;

import android.provider.Settings;

import com.mirovik.star.filemanager.analytics.MacAddressProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class CustomEventThread extends Thread
{

	final StatManager manager;

	private final String eventName;

	private final String eventContent;

	CustomEventThread(StatManager manager, String eventName, String eventContent)
	{
		super();
		this.manager = manager;
		this.eventName = eventName;
		this.eventContent = eventContent;
	}

	@Override
	public final void run()
	{
		JSONObject event = new JSONObject();
		try
		{
			event.put("application_key", "");
			event.put("android_id", Settings.Secure.getString(manager.context.getContentResolver(), "android_id"));
			event.put("mac", MacAddressProvider.getMacAddress(manager.context));
			event.put("event_name", eventName);
			event.put("event_content", eventContent);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		List ls = new ArrayList();
		ls.add(new BasicNameValuePair("API", "Service.CustomEvent"));
		ls.add(new BasicNameValuePair("Param", event.toString()));
		boolean result = StatManager.postToService("Service.CustomEvent", ls);
		if (!result)
		{
			manager.cacheEvent(1, event);
		}
	}
}
