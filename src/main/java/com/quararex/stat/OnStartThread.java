package com.quararex.stat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class OnStartThread extends Thread
{

	final StatManager manager;

	OnStartThread(StatManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		JSONObject payload = manager.buildPayload();
		List ls = new ArrayList();
		ls.add(new BasicNameValuePair("API", "Service.OnStart"));
		ls.add(new BasicNameValuePair("Param", payload.toString()));
		boolean result = StatManager.postToService("Service.OnStart", ls);
		if (!result)
		{
			manager.cacheEvent(0, payload);
		}
	}
}
