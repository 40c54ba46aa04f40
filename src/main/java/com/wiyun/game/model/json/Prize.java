/*
 * Maps a JSON prize entry to a Prize, returning null when id is missing or empty.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class Prize {
	private String id;
	private String name;
	private int exchange;

	public static final Prize parsePrize(JSONObject obj) {
		Prize prize = new Prize();
		String id = obj.optString("id");
		if (TextUtils.isEmpty(id)) {
			prize = null;
		} else {
			prize.setId(id);
			prize.setName(obj.optString("name"));
			// optInt gives 0 when exchange is absent or cannot be read as a number.
			prize.setExchange(obj.optInt("exchange"));
		}
		return prize;
	}

	public void setExchange(int exchange) {
		this.exchange = exchange;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
