package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A badge of the service, known by its id. No request of the client asks for one.
 */
public class Badge {
	String id;

	/**
	 * Returns null without an id.
	 */
	public static Badge fromJson(JSONObject j) {
		// optString gives an empty string for a missing key, so one check covers both a missing
		// and an empty id.
		String id = j.optString("id");
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Badge o = new Badge();
		o.id = id;
		return o;
	}
}
