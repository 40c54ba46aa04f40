package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

/**
 * Shows the server's message for a request of the charge page that failed.
 */
final class PaymentErrorTask implements Runnable {
	final ChargeBuy buy;
	private final ApiResponse response;

	PaymentErrorTask(ChargeBuy buy, ApiResponse response) {
		this.buy = buy;
		this.response = response;
	}

	public void run() {
		// String.valueOf gives "null" instead of throwing when the response carries no data.
		Toast.makeText(buy, String.valueOf(response.data), Toast.LENGTH_SHORT).show();
	}
}
