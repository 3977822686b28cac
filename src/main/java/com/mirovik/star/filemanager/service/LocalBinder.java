/*
 * Binder returned by onBind, keeping the service instance in a package-visible field.
 */
package com.mirovik.star.filemanager.service;

import android.os.Binder;

public final class LocalBinder extends Binder {
	final FileManagerSerivce service;
	public LocalBinder(FileManagerSerivce service) {
		this.service = service;
	}
}
