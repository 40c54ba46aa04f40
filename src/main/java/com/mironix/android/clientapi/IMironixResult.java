package com.mironix.android.clientapi;

/**
 * What the payment app answered.
 */
public interface IMironixResult {

	String getTransactionId();

	MironixStatus getStatus();

	long getTimestamp();

	int getQuantity();

	String getDescription();

	String getReceiptCode();

	/**
	 * Boxed, so the amount may be null.
	 */
	Double getAmount();

	String getExtraInfo1();

	String getExtraInfo2();
}
