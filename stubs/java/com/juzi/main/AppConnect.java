/*
 * Stand-in for the offers-wall SDK: a points balance kept on the phone. Nothing
 * earns points here; only a test's own call to addPoints raises the balance.
 */
package com.juzi.main;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {

	private static AppConnect instance;
	private int balance;
	/** For tests only: the balance cannot be read. */
	public boolean unreachable;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** The balance as text, or an error text when it cannot be read. */
	public String getPoints(Context context) {
		return unreachable ? "Error: no connection" : String.valueOf(balance);
	}

	public void spendPoints(int points, Context context) {
		balance -= points;
	}

	/** The wall has no offers. */
	public void showOffers(Context context) {
		Toast.makeText(context, "No offers", Toast.LENGTH_SHORT).show();
	}

	/** For tests only. */
	public void addPoints(int points) {
		balance += points;
	}

	public void finalize() {
		if (instance == this) instance = null;
	}
}
