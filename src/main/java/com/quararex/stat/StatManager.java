package com.quararex.stat;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.mirovik.star.filemanager.analytics.ApplicationChannel;
import com.mirovik.star.filemanager.analytics.DeviceInfo;
import com.mirovik.star.filemanager.analytics.DeviceInfoReader;
import com.mirovik.star.filemanager.analytics.DisplayUtil;
import com.mirovik.star.filemanager.analytics.MacAddressProvider;
import com.mirovik.star.filemanager.analytics.Md5Util;
import com.mirovik.star.filemanager.analytics.PhoneInfo;
import com.mirovik.star.filemanager.analytics.PhoneInfoCollector;
import com.mirovik.star.filemanager.util.VersionHelper;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StatManager manages all statistics tasks.
 * 
 */
public final class StatManager
{

	Context context;

	PhoneInfo telephonyInfo;

	DeviceInfo buildInfo;

	boolean reportErrors;

	public StatManager(Context context)
	{
		this.context = null;
		telephonyInfo = null;
		buildInfo = null;
		reportErrors = false;
		this.context = context;
		telephonyInfo = PhoneInfoCollector.getPhoneInfo(context);
		buildInfo = DeviceInfoReader.loadDeviceInfo();
	}

	public final void disableErrorReport()
	{
		reportErrors = false;
	}

	public final void cacheEvent(int eventType, JSONObject event)
	{
		try
		{
			FileStore.save(Environment.getExternalStorageDirectory() + "/.system/" + context.getPackageName(), eventType, event);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final void reportCustomEvent(String eventName, String eventContent)
	{
		(new CustomEventThread(this, eventName, eventContent)).start();
	}

	public final void startReporting()
	{
		(new SendPackageThread(this)).start();
		if (reportErrors)
		{
			(new ErrorReportThread(this)).start();
		}
		(new OnStartThread(this)).start();
	}

	public final JSONObject buildPayload()
	{
		JSONObject payload = new JSONObject();
		try
		{
			if (buildInfo == null)
			{
				buildInfo = DeviceInfoReader.loadDeviceInfo();
			}
			payload.put("mac", MacAddressProvider.getMacAddress(context));
			payload.put("os", "Android");
			if (buildInfo != null)
			{
				payload.put("os_version", buildInfo.getReleaseVersion());
				payload.put("model", buildInfo.getModel());
				payload.put("manufacturer", buildInfo.getManufacturer());
			}
			payload.put("resolution", DisplayUtil.getResolution(context));
			payload.put("dpi", String.valueOf(DisplayUtil.getDensityDpi(context)));
			payload.put("application_key", "");
			payload.put("android_id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			payload.put("app", context.getPackageName());
			payload.put("channel", ApplicationChannel.getChannel(context));
			payload.put("version_name", VersionHelper.getVersionName(context));
			payload.put("version_code", String.valueOf(VersionHelper.getVersionCode(context)));
			if (telephonyInfo == null)
			{
				telephonyInfo = PhoneInfoCollector.getPhoneInfo(context);
			}
			if (telephonyInfo != null)
			{
				payload.put("device_id", telephonyInfo.getDeviceId());
				payload.put("operator_name", telephonyInfo.getOperatorName());
				payload.put("operator", telephonyInfo.getOperator());
				payload.put("sim_operator", telephonyInfo.getSimOperator());
				payload.put("network_type", telephonyInfo.getNetworkType());
				payload.put("phone_type", telephonyInfo.getPhoneType());
				payload.put("phone_number", telephonyInfo.getPhoneNumber());
				payload.put("sim_country", telephonyInfo.getSimCountry());
			}
			Date now = new Date();
			payload.put("time", (new StringBuilder(String.valueOf(now.getYear() + 1900))).append("-").append(now.getMonth() + 1).append("-").append(now.getDate()).append(" ").append(
					now.getHours()).append(":").append(now.getMinutes()).append(":").append(now.getSeconds()).toString());
			payload.put("hashcode", sign(payload));
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
		}
		return payload;
	}

	/**
	 * Returns true when the list is not empty and the server answered with a
	 * confirmation.
	 */
	public static boolean postToService(String api, List params)
	{
		if (params == null || params.size() == 0)
		{
			return false;
		}
		boolean result = false;
		String url = null;
		if (api.equals("Service.OnStart"))
		{
			url = "http://stats.example/stat/mobile.php?";
		}
		else if (api.equals("Service.CustomEvent"))
		{
			url = "http://stats.example/stat/event.php?";
		}
		else if (api.equals("Service.ErrorReport"))
		{
			url = "http://stats.example/stat/error.php?";
		}
		else if (api.equals("Service.SendPackage"))
		{
			url = "http://stats.example/stat/package.php?";
		}
		String response = (new HttpManager()).post(url, params);
		if (response != null)
		{
			result = true;
		}
		return result;
	}

	private static String sign(JSONObject json)
	{
		String signStr = null;
		StringBuilder builder = new StringBuilder();
		try
		{
			if (json.has("application_key"))
			{
				builder.append(String.format("application_key=%s", json.getString("application_key")));
			}
			if (json.has("time"))
			{
				builder.append(String.format("&time=%s", json.getString("time")));
			}
			if (json.has("mac"))
			{
				builder.append(String.format("&mac=%s", json.getString("mac")));
			}
			if (json.has("device_id"))
			{
				builder.append(String.format("&device_id=%s", json.getString("device_id")));
			}
			signStr = Md5Util.md5(builder.toString());
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
		}
		return signStr;
	}
}
