/*
 * Parses challenge outcomes from JSON at three levels of detail: id and result, result alone, or
 * the full row with player details. parseResult needs id and parseFull needs both id and user_id,
 * returning null otherwise, while parseResultOnly checks nothing and always returns an object.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChallengeResult {
	private String id;
	private String userId;
	private String username;
	private String avatar;
	private boolean female;
	private int score;
	/**
	 * Starts at -2, but every parser here overwrites it with optInt, which gives 0 when result is
	 * absent, so -2 survives only on instances not built by these parsers.
	 */
	private int result = -2;
	private int status;

	public static ChallengeResult parseResult(JSONObject obj) {
		ChallengeResult cr = new ChallengeResult();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			cr = null;
		} else {
			cr.setId(id);
			cr.setResult(obj.optInt("result"));
		}
		return cr;
	}

	public static ChallengeResult parseResultOnly(JSONObject obj) {
		ChallengeResult cr = new ChallengeResult();
		// The id stays null, so getId returns null on results built this way.
		cr.setResult(obj.optInt("result"));
		return cr;
	}

	public static ChallengeResult parseFull(JSONObject obj) {
		ChallengeResult cr = new ChallengeResult();
		String id = obj.optString("id");
		String userId = obj.optString("user_id");
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userId)) {
			cr = null;
		} else {
			cr.setId(id);
			cr.setUserId(userId);
			cr.setUsername(obj.optString("username"));
			cr.setAvatar(obj.optString("avatar"));
			cr.setResult(obj.optInt("result"));
			cr.setScore(obj.optInt("score"));
			cr.setStatus(obj.optInt("status"));
			cr.setFemale("F".equalsIgnoreCase(obj.optString("gender")));
		}
		return cr;
	}

	public String getId() {
		return id;
	}

	public int getScore() {
		return score;
	}

	public int getResult() {
		return result;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFemale(boolean female) {
		this.female = female;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
