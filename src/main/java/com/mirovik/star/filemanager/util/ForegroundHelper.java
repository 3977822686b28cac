/*
 * Puts a service into the foreground through methods found by reflection. The constructor resolves
 * startForeground/stopForeground and setForeground once, and throws IllegalStateException when
 * neither startForeground nor setForeground exists. startForeground2 and stopForeground then
 * branch on which methods were found. On the setForeground path, startForeground2 posts the
 * notification itself and records its id, so it must run before stopForeground for the cancel to
 * reach that notification.
 */
package com.mirovik.star.filemanager.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.mirovik.star.filemanager.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ForegroundHelper {

	private NotificationManager notificationManager;

	private Method startForegroundMethod;

	private Method stopForegroundMethod;

	private Method setForegroundMethod;

	private Class[] startForegroundParamTypes = { Integer.TYPE,
			Notification.class };

	private Class[] stopForegroundParamTypes = { Boolean.TYPE };

	private Class[] setForegroundParamTypes = { Boolean.TYPE };

	private Service service;

	/**
	 * Id cancelled by the setForeground path of stopForeground; it stays 0 until startForeground2
	 * takes that path.
	 */
	private int lastNotificationId;

	public ForegroundHelper(Service service) {
		this.service = service;

		notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Class serviceClass = service.getClass();

		try {
			startForegroundMethod = serviceClass.getMethod("startForeground",
					startForegroundParamTypes);

			stopForegroundMethod = serviceClass.getMethod("stopForeground",
					stopForegroundParamTypes);
		} catch (NoSuchMethodException e) {
			// ignore
			startForegroundMethod = null;
			// stopForeground is looked up only after startForeground is found, so the pair ends up
			// either both set or both null.
			stopForegroundMethod = null;
		}

		try {
			setForegroundMethod = serviceClass.getMethod("setForeground",
					setForegroundParamTypes);
		} catch (NoSuchMethodException e) {
			setForegroundMethod = null;
		}

		if ((startForegroundMethod == null) && (setForegroundMethod == null)) {
			throw new IllegalStateException(
					"Neither startForeground() or setForeground() present!");
		}
	}

	/**
	 * Only access and invocation failures are logged and dropped; any other exception from invoke
	 * reaches the caller.
	 */
	private static void invokeSafely(Object target, Method method,
			Object... actualParams) {
		try {
			method.invoke(target, actualParams);
		} catch (IllegalAccessException e) {
			Log.w("ServiceCompat", "Unable to invoke method", e);
		} catch (InvocationTargetException e) {
			// Log the underlying cause rather than the reflection wrapper.
			Log.w("ServiceCompat", "Method threw exception", e.getCause());
		}
	}

	public final NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public final void startForeground2(Notification notification) {
		if (startForegroundMethod != null) {
			// The app-name string resource id doubles as the notification id; it is boxed here and
			// unboxed by invoke to match the int parameter.
			invokeSafely(service, startForegroundMethod, R.string.app_name,
					notification);
		} else {
			invokeSafely(service, setForegroundMethod, new Object[] { true });
			notificationManager.notify(R.string.app_name, notification);
			lastNotificationId = R.string.app_name;
		}
	}

	public final void stopForeground() {
		if (stopForegroundMethod != null) {
			invokeSafely(service, stopForegroundMethod, new Object[] { true });
		} else {
			notificationManager.cancel(lastNotificationId);
			invokeSafely(service, setForegroundMethod, new Object[] { false });
		}
	}
}
