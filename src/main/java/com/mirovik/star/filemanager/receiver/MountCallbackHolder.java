/*
 * Lazily created, process-wide holder for the one MountCallback that MountReceiver notifies.
 * Setting a new callback replaces the previous one, and null clears it.
 */
package com.mirovik.star.filemanager.receiver;

public final class MountCallbackHolder {
	public static MountCallbackHolder instance;

	MountCallback callback;

	public static MountCallbackHolder getInstance() {
		if (instance == null) {
			instance = new MountCallbackHolder();
		}
		return instance;
	}

	public final void setCallback(MountCallback callback) {
		this.callback = callback;
	}

}
