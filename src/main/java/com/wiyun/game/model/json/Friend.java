package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A friend of the service, known by its id. No request of the client asks for one.
 */
public class Friend {
	String id;

	/**
	 * Returns null without an id.
	 */
	public static Friend fromJson(JSONObject j) {
		// optString gives an empty string for a missing key, so one check covers both a missing
		// and an empty id.
		String id = j.optString("id");
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Friend o = new Friend();
		o.id = id;
		return o;
	}
}
