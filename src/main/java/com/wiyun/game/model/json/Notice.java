package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A notice of the service, known by its id. No request of the client asks for one.
 */
public class Notice {
	String id;

	/**
	 * Returns null without an id.
	 */
	public static Notice fromJson(JSONObject j) {
		String id = j.optString("id");
		// A missing id reads as empty, so both cases return null.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Notice o = new Notice();
		o.id = id;
		return o;
	}
}
