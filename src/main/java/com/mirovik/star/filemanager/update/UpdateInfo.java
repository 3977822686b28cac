package com.mirovik.star.filemanager.update;

/**
 * What the version file offers: the newest version code, the apk's URL and the change notes.
 */
public class UpdateInfo {

	private final String versionCode;

	private final String url;

	private final String description;

	public UpdateInfo(String versionCode, String url, String description) {
		this.versionCode = versionCode;
		this.url = url;
		this.description = description;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
