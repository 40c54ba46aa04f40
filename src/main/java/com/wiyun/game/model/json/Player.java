/*
 * Parses leaderboard settings from JSON into a Player, whose setters write fields inherited from
 * Leaderboard.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import com.wiyun.game.model.Leaderboard;

import org.json.JSONObject;

public class Player extends Leaderboard {

	public static Player parseLeaderboard(JSONObject obj) {
		Player lb = new Player();
		lb.setName(obj.optString("name"));
		lb.setId(obj.optString("id"));
		lb.setDescription(obj.optString("description"));
		// Flags are inverted from the JSON: a missing or false sort_order gives ascending, and a
		// missing or false multi_score gives single score.
		lb.setAscending(!obj.optBoolean("sort_order"));
		lb.setTextFormat("T".equalsIgnoreCase(obj.optString("data_format")));
		lb.setSingleScore(!obj.optBoolean("multi_score"));
		// The id check runs after every field is set, but a missing or empty id still yields null.
		if (TextUtils.isEmpty(lb.getId())) {
			lb = null;
		}
		return lb;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setTextFormat(boolean textFormat) {
		this.textFormat = textFormat;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSingleScore(boolean singleScore) {
		this.singleScore = singleScore;
	}
}
