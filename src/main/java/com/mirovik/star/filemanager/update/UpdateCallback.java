/*
 * Receives a parsed version, possibly null, or a failure signal from VersionChecker.
 */
package com.mirovik.star.filemanager.update;

public interface UpdateCallback {
	public void onVersionFound(UpdateInfo info);

	public void onError();
}
