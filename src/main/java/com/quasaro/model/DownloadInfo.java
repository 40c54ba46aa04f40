package com.quasaro.model;

/**
 * The apk that an ad page asks to download.
 */
public class DownloadInfo {

	/**
	 * All fields are final and set only in the constructor.
	 */
	private final int id;
	private final String name;
	private final String packageName;
	private final String url;

	public DownloadInfo(int id, String name, String packageName, String url) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}
}
