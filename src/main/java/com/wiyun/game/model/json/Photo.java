package com.wiyun.game.model.json;

import android.text.TextUtils;

import com.wiyun.game.WiGame;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An order of a shop item: what was bought, how many, its receipt and how it
 * ended.
 */
public class Photo {
	private String alias;
	private String dlcId;
	private int quantity = 1;
	private byte[] receipt;
	private boolean consumable;
	private boolean consumed;
	private boolean accepted;
	/**
	 * fromJson never fills this or errorCode; only their setters do.
	 */
	private DlcItem dlcItem;
	private WiGame.IAPErrorCode errorCode;

	/**
	 * Returns null without an item alias. The receipt is the transaction id.
	 */
	public static Photo fromJson(JSONObject j) {
		Photo p = new Photo();
		p.alias = j.optString("item_alias");
		// Checked before any other key is read.
		if (TextUtils.isEmpty(p.alias)) {
			return null;
		}
		p.dlcId = j.optString("dlc_id");
		// Without count the quantity stays 1, the same as the field's starting value.
		p.quantity = j.optInt("count", 1);
		String transaction = j.optString("transaction_id");
		// An absent or empty transaction id leaves the receipt null, never an empty array.
		// Otherwise it holds the id's UTF-8 bytes.
		p.receipt = TextUtils.isEmpty(transaction) ? null : transaction.getBytes(StandardCharsets.UTF_8);
		// Each of the three flags is false when its key is absent.
		p.consumable = j.optBoolean("consumable");
		p.consumed = j.optBoolean("consumed");
		p.accepted = j.optBoolean("accepted");
		return p;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDlcId() {
		return dlcId;
	}

	public void setDlcId(String dlcId) {
		this.dlcId = dlcId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public byte[] getReceipt() {
		// Hands out the stored array itself, so a caller's change to it shows here.
		return receipt;
	}

	public void setReceipt(byte[] receipt) {
		this.receipt = receipt;
	}

	public DlcItem getDlcItem() {
		return dlcItem;
	}

	public void setDlcItem(DlcItem dlcItem) {
		this.dlcItem = dlcItem;
	}

	public WiGame.IAPErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(WiGame.IAPErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	/** The item can be bought again once used. */
	public boolean isConsumable() {
		return consumable;
	}

	/** The order was delivered. */
	public boolean isConsumed() {
		return consumed;
	}

	/** The server took the order again (a restore). */
	public boolean isAccepted() {
		return accepted;
	}
}
