package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A pack of the service, known by its id. No request of the client asks for one.
 */
public class Pack {
	String id;

	/**
	 * Returns null without an id.
	 */
	public static Pack fromJson(JSONObject j) {
		String id = j.optString("id");
		// A missing id reads as empty, so both cases return null.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Pack o = new Pack();
		o.id = id;
		return o;
	}
}
