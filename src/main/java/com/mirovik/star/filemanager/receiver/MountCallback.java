package com.mirovik.star.filemanager.receiver;

/**
 * Told by MountReceiver when the external storage is mounted or goes away.
 */
public interface MountCallback {

	public void onStorageChanged(boolean mounted);
}
