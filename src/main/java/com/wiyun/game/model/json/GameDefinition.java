/*
 * Builds GameDefinition objects from several JSON shapes, each static parser keying on a different
 * field and filling a different subset of the object. Fields a parser does not read stay at their
 * defaults, null for strings and 0 for numbers, so which getters are meaningful depends on which
 * parser made the instance. Every parser returns null when its required key is empty or missing.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameDefinition {
	private String id;
	private String appId;
	private String name;
	private String icon;
	private String description;
	private int challengeType;
	private int minPoint;
	private int maxPoint;

	public static GameDefinition parseDefinition(JSONObject obj) {
		GameDefinition gd = new GameDefinition();
		String id = obj.optString("definition_id");
		String appId = obj.optString("app_id");
		// Both definition_id and app_id are required, and name and icon come from the definition_
		// prefixed keys rather than the plain ones.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(appId)) {
			gd = null;
		} else {
			gd.setId(id);
			gd.setAppId(appId);
			gd.setName(obj.optString("definition_name"));
			gd.setIcon(obj.optString("definition_icon"));
		}
		return gd;
	}

	public static GameDefinition parseBasic(JSONObject obj) {
		GameDefinition gd = new GameDefinition();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			gd = null;
		} else {
			gd.setId(id);
			gd.setName(obj.optString("name"));
			gd.setIcon(obj.optString("icon"));
		}
		return gd;
	}

	/**
	 * Keyed on app_id only, so id stays null and getId returns null on these; ChallengeBundle uses
	 * this to read the app part of a combined object.
	 */
	public static GameDefinition parseAppSummary(JSONObject obj) {
		GameDefinition gd = new GameDefinition();
		String appId = obj.optString("app_id");
		if (TextUtils.isEmpty(appId)) {
			gd = null;
		} else {
			gd.setAppId(appId);
			gd.setName(obj.optString("name"));
			gd.setIcon(obj.optString("icon"));
		}
		return gd;
	}

	/**
	 * Both legacy parsers delegate unchanged, so they share their targets' keys and null rules.
	 */
	public static GameDefinition parseAppSummaryLegacy(JSONObject obj) {
		return parseAppSummary(obj);
	}

	public static GameDefinition parseDefinitionLegacy(JSONObject obj) {
		return parseDefinition(obj);
	}

	public static GameDefinition parseDetailed(JSONObject obj) {
		GameDefinition gd = new GameDefinition();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			gd = null;
		} else {
			gd.setId(id);
			gd.setName(obj.optString("name"));
			gd.setIcon(obj.optString("icon"));
			gd.setDescription(obj.optString("description"));
			// min_point and max_point become 0 when absent.
			gd.setMinPoint(obj.optInt("min_point"));
			gd.setMaxPoint(obj.optInt("max_point"));
			gd.setChallengeType(obj.optInt("challenge_type"));
		}
		return gd;
	}

	public String getId() {
		return id;
	}

	public void setChallengeType(int challengeType) {
		this.challengeType = challengeType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setMinPoint(int minPoint) {
		this.minPoint = minPoint;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMinPoint() {
		return minPoint;
	}

	public void setMaxPoint(int maxPoint) {
		this.maxPoint = maxPoint;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getMaxPoint() {
		return maxPoint;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
