package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A message2 of the service, known by its id. No request of the client asks for one.
 */
public class Message2 {
	String id;

	/**
	 * Returns null without an id.
	 */
	public static Message2 fromJson(JSONObject j) {
		// A missing id reads as empty, so missing and empty ids both return null.
		String id = j.optString("id");
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Message2 o = new Message2();
		o.id = id;
		return o;
	}
}
