/*
 * Stand-in for the sign-in SDK (com.quararex.woa.android has no public artifact): only the members
 * LoginManager calls. fastLogin signs the device in at once, answering on the main looper with
 * code 0 and the device's ANDROID_ID as union code, device id and username; loginFeedBack only
 * logs what the app reports.
 */
package com.quararex.woa.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.quararex.woa.android.callback.FastLoginCallBack;

public final class OpenAPI {

	private static final String TAG = "OpenAPI";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void fastLogin(final FastLoginCallBack callBack, int type, boolean silent, Context context, Object extra) {
		final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.callBack(0, deviceId, deviceId, deviceId);
			}
		});
	}

	public static void loginFeedBack(Context context, boolean success, int code, String message) {
		Log.i(TAG, "loginFeedBack success=" + success + " code=" + code + " message=" + message);
	}
}
