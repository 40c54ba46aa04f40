package com.quasaro.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One ad of the server's "ads" list.
 */
public class AdModel implements Serializable {

	/**
	 * Serializable so the ad can travel as an Intent extra.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private String title;
	private String text;
	private String packageName;

	public AdModel(JSONObject json) {
		// opt getters never throw on a missing key; a missing id gives 0.
		id = json.optInt("id");
		url = json.optString("url");
		title = json.optString("title");
		text = json.optString("text");
		// The JSON key is "packagename", all lower case.
		packageName = json.optString("packagename");
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public String toString() {
		return "AdModel[" + id + ", " + title + ", " + packageName + "]";
	}
}
