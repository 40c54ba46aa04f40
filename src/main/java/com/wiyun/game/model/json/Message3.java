/*
 * Parses one JSON message into a Message3, requiring both id and user_id and returning null if
 * either is empty or missing.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class Message3 {
	private String id;
	private String userId;
	private long sentTime;
	private String body;

	public static Message3 parseMessage(JSONObject obj) {
		Message3 m = new Message3();
		String id = obj.optString("id");
		String userId = obj.optString("user_id");
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userId)) {
			m = null;
		} else {
			m.setId(id);
			m.setUserId(userId);
			m.setBody(obj.optString("body"));
			// sent_time is read as a long and becomes 0 when absent.
			m.setSentTime(obj.optLong("sent_time"));
		}
		return m;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
