/*
 * Receives VersionChecker's parsed version, which is null when the response lacked a version or
 * URL.
 */
package com.mirovik.star.filemanager.update;

public interface VersionListener {

	public void onVersionChecked(UpdateInfo version);
}
