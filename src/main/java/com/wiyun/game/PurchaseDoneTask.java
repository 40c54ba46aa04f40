package com.wiyun.game;

import android.widget.Toast;

/**
 * The charge page reports the purchase done.
 */
final class PurchaseDoneTask implements Runnable {
	final ChargeBuy buy;

	PurchaseDoneTask(ChargeBuy buy) {
		this.buy = buy;
	}

	/**
	 * Only toasts; unlike PurchaseSuccessTask, it leaves the charge page open.
	 */
	public void run() {
		Toast.makeText(buy, ResourceLookup.findStringId("wy_toast_purchase_succeeded"), Toast.LENGTH_SHORT).show();
	}
}
