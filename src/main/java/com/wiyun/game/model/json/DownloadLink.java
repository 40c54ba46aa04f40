/*
 * Maps one JSON download entry to a DownloadLink, returning null when url is missing or empty;
 * AppDetail relies on that null to drop such entries.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class DownloadLink {
	private String url;
	private String icon;
	private String name;
	private String marketName;
	private String note;
	private String platform;

	public static final DownloadLink parseDownload(JSONObject obj) {
		DownloadLink link = new DownloadLink();
		String url = obj.optString("url");
		if (TextUtils.isEmpty(url)) {
			link = null;
		} else {
			link.setUrl(url);
			link.setIcon(obj.optString("icon"));
			link.setName(obj.optString("name"));
			link.setMarketName(obj.optString("market_name"));
			link.setNote(obj.optString("note"));
			// The android default applies only when the platform key is absent; an empty string
			// present in the JSON is kept as is.
			link.setPlatform(obj.optString("platform", "android"));
		}
		return link;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

}
