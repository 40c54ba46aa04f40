package com.mironix.android.clientapi;

/**
 * A purchase to hand to the payment app.
 */
public interface IMironixPurchase {

	String getProductId();

	String getProductName();

	/**
	 * Takes any object as the name, while putParam takes a PurchaseParam.
	 */
	String getParam(Object name);

	void putParam(PurchaseParam name, String value);
}
