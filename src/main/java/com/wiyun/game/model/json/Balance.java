package com.wiyun.game.model.json;

import org.json.JSONObject;

/**
 * The values are kept as text exactly as received.
 */
public class Balance {
	public String wicoins;
	public String honor;
	/** The newest version of the app, and where it is. */
	public String version;
	public String url;

	/**
	 * Never returns null. Missing keys give empty strings.
	 */
	public static Balance parseBalance(JSONObject obj) {
		Balance b = new Balance();
		b.wicoins = obj.optString("wicoins");
		b.honor = obj.optString("honor");
		b.version = obj.optString("version");
		b.url = obj.optString("url");
		return b;
	}
}
