/*
 * Builds a ShopItem from one JSON achievement entry, filling fields inherited from Achievement
 * through setters declared here, and returns null when id is missing or empty.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import com.wiyun.game.model.Achievement;

import org.json.JSONObject;

public class ShopItem extends Achievement {

	public static ShopItem parseAchievement(JSONObject obj) {
		ShopItem a = new ShopItem();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			a = null;
		} else {
			a.setId(id);
			a.setName(obj.optString("name"));
			a.setDescription(obj.optString("description"));
			a.setPoint(obj.optInt("point"));
			a.setIcon(obj.optString("icon"));
			// completed and secret default to false and complete_time to 0, so an entry without
			// them reads as not completed and not secret, with a completion time of 0.
			a.setCompleted(obj.optBoolean("completed"));
			a.setSecret(obj.optBoolean("secret"));
			a.setCompleteTime(obj.optLong("complete_time"));
		}
		return a;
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

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
