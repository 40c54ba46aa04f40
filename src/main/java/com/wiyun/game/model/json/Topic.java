package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A topic of the service, known by its id. No request of the client asks for one.
 */
public class Topic {
	String id;

	/**
	 * Returns null without an id.
	 */
	public static Topic fromJson(JSONObject j) {
		String id = j.optString("id");
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Topic o = new Topic();
		o.id = id;
		return o;
	}
}
