/*
 * Builds and posts messages to an Android Handler, setting the message code and, depending on the
 * method, arg1, arg2 and obj. Every method does nothing when the handler is null, so callers can
 * pass a handler that may be absent. Messages are taken from the handler's obtainMessage pool, so
 * each is already bound to that handler as its target.
 */
package com.mirovik.star.filemanager.util;

import android.os.Handler;
import android.os.Message;

public final class HandlerUtil {

	/**
	 * Only the message code is sent; arg1, arg2 and obj stay at their defaults.
	 */
	public static void sendEmptyMessage(Handler handler, int messageId) {
		if (null != handler) {
			handler.sendEmptyMessage(messageId);
		}
	}

	public static void sendMessageWithArg(Handler handler, int messageId,
			int msgArgument) {
		if (null != handler) {
			Message msg = handler.obtainMessage(messageId);
			msg.arg1 = msgArgument;
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessageWithArgs(Handler handler, int messageId,
			int msgArgument1,int msgArgument2) {
		if (null != handler) {
			Message msg = handler.obtainMessage(messageId);
			msg.arg1 = msgArgument1;
			msg.arg2 = msgArgument2;
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessageWithArgAndObj(Handler handler, int messageId,
			int messageArgument, Object messageObj) {
		if (null != handler) {
			Message msg = handler.obtainMessage(messageId);
			msg.arg1 = messageArgument;
			msg.obj = messageObj;
			handler.sendMessage(msg);
		}
	}

	public static void sendMessageWithObj(Handler handler, int messageId, Object msgObj) {
		if (null != handler) {
			Message msg = handler.obtainMessage(messageId);
			msg.obj = msgObj;
			handler.sendMessage(msg);
		}
	}
}
