package com.mironix.android.clientapi;

import com.mironix.android.clientapi.impl.MironixPurchase;

public class MironixPurchaseFactory {

	private MironixPurchaseFactory() {}

	public static IMironixPurchase create(String secret, String buttonId) {
		return new MironixPurchase(secret, buttonId);
	}

}
