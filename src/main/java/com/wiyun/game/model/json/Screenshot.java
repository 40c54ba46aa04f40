package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A screenshot of an app.
 */
public class Screenshot implements Serializable {
	/**
	 * Fixed, so serialized screenshots keep reading while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String url;

	/**
	 * Returns null without a url.
	 */
	public static Screenshot parseScreenshot(JSONObject j) {
		String url = j.optString("url");
		// A missing url reads as empty, so both cases return null.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Screenshot s = new Screenshot();
		s.url = url;
		return s;
	}

	public String getUrl() {
		return url;
	}
}
