/*
 * Turns JSON objects into Challenge records through four static parsers that read different shapes
 * of the same data. parseChallenge keys on challenge_id and also reads gender; parseById and
 * parseFull key on id and also read blob; parseBrief keys on id and reads only the scoring fields.
 * Each returns null when its key is missing or empty, and fields absent from the JSON become empty
 * strings, 0 or false.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class Challenge {
	private String id;
	private String username;
	private String userId;
	private String avatar;
	private boolean female;
	private int bidPoint;
	private int score;
	private int type;
	private String message;
	private boolean hasBlob;
	private String blob;

	public static Challenge parseChallenge(JSONObject obj) {
		Challenge c = new Challenge();
		String id = obj.optString("challenge_id");
		if (TextUtils.isEmpty(id)) {
			c = null;
		} else {
			c.setId(id);
			c.setUsername(obj.optString("username"));
			c.setUserId(obj.optString("user_id"));
			c.setMessage(obj.optString("message"));
			c.setBidPoint(obj.optInt("bid_point"));
			c.setScore(obj.optInt("score"));
			c.setHasBlob(obj.optBoolean("has_blob"));
			c.setType(obj.optInt("type"));
			c.setAvatar(obj.optString("avatar"));
			// Only the letter F in either case marks female; any other value, or none, leaves it
			// false.
			c.setFemale("F".equalsIgnoreCase(obj.optString("gender")));
		}
		return c;
	}

	public static Challenge parseById(JSONObject obj) {
		Challenge c = new Challenge();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			c = null;
		} else {
			c.setId(id);
			c.setUsername(obj.optString("username"));
			c.setUserId(obj.optString("user_id"));
			c.setMessage(obj.optString("message"));
			c.setBidPoint(obj.optInt("bid_point"));
			c.setScore(obj.optInt("score"));
			c.setHasBlob(obj.optBoolean("has_blob"));
			// Unlike parseChallenge, this reads blob but leaves female false whatever gender
			// holds.
			c.setBlob(obj.optString("blob"));
			c.setType(obj.optInt("type"));
			c.setAvatar(obj.optString("avatar"));
		}
		return c;
	}

	/**
	 * Username, user id, avatar, type and blob stay null or 0 here, so callers holding a brief
	 * challenge must not rely on them.
	 */
	public static Challenge parseBrief(JSONObject obj) {
		Challenge c = new Challenge();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			c = null;
		} else {
			c.setId(id);
			c.setMessage(obj.optString("message"));
			c.setBidPoint(obj.optInt("bid_point"));
			c.setScore(obj.optInt("score"));
			c.setHasBlob(obj.optBoolean("has_blob"));
		}
		return c;
	}

	/**
	 * Delegates entirely to parseById, so both produce identical objects for the same input.
	 */
	public static Challenge parseFull(JSONObject obj) {
		return parseById(obj);
	}

	public int getBidPoint() {
		return bidPoint;
	}

	public void setBidPoint(int bidPoint) {
		this.bidPoint = bidPoint;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHasBlob(boolean hasBlob) {
		this.hasBlob = hasBlob;
	}

	public String getUsername() {
		return username;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFemale(boolean female) {
		this.female = female;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getScore() {
		return score;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBlob(String blob) {
		this.blob = blob;
	}
}
