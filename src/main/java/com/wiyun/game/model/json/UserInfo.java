/*
 * Parses one JSON user entry into a UserInfo, keyed on user_id and returning null when that is
 * empty or missing.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo {
	private String id;
	private String name;
	private String avatar;
	private int point;
	private boolean female;
	private int status;
	private long completeTime;

	public static UserInfo parseUser(JSONObject obj) {
		UserInfo ui = new UserInfo();
		String id = obj.optString("user_id");
		if (TextUtils.isEmpty(id)) {
			ui = null;
		} else {
			ui.setId(id);
			// The name comes from the username key, not from a name key.
			ui.setName(obj.optString("username"));
			ui.setPoint(obj.optInt("point"));
			ui.setAvatar(obj.optString("avatar"));
			ui.setStatus(obj.optInt("status"));
			ui.setCompleteTime(obj.optLong("complete_time"));
			// Only F in either case sets female; point, status and complete_time fall back to 0
			// when absent.
			ui.setFemale("F".equalsIgnoreCase(obj.optString("gender")));
		}
		return ui;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setCompleteTime(long completeTime) {
		this.completeTime = completeTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFemale(boolean female) {
		this.female = female;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
