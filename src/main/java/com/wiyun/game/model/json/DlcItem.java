package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An item of the shop.
 */
public class DlcItem {
	private String dlcId;
	private String name;
	private int coins;
	private int quantity;

	/**
	 * Returns null without an id.
	 */
	public static DlcItem fromJson(JSONObject j) {
		DlcItem d = new DlcItem();
		d.dlcId = j.optString("dlc_id");
		// A missing dlc_id gives an empty string, which is refused here.
		if (TextUtils.isEmpty(d.dlcId)) {
			return null;
		}
		d.name = j.optString("name");
		d.coins = j.optInt("coins");
		// Quantity defaults to 1 when the key is missing. Coins default to 0.
		d.quantity = j.optInt("quantity", 1);
		return d;
	}

	public String getDlcId() {
		return dlcId;
	}

	public String getName() {
		return name;
	}

	/** The price of one. */
	public int getCoins() {
		return coins;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
