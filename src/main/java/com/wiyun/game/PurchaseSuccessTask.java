package com.wiyun.game;

import android.widget.Toast;

/**
 * The server has the order of the charge page: says so and closes.
 */
final class PurchaseSuccessTask implements Runnable {
	final ChargeBuy buy;

	PurchaseSuccessTask(ChargeBuy buy) {
		this.buy = buy;
	}

	public void run() {
		Toast.makeText(buy, ResourceLookup.findStringId("wy_toast_purchase_succeeded"), Toast.LENGTH_SHORT).show();
		// Closed after the toast is queued; the toast still shows once the page is gone.
		buy.close();
	}
}
