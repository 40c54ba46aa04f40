package com.wiyun.game;

import android.os.Handler;
import android.os.Message;

/**
 * Asks again whether the order of the charge page went through.
 */
final class ChargeHandler extends Handler {
	final ChargeBuy chargeBuy;

	ChargeHandler(ChargeBuy chargeBuy) {
		this.chargeBuy = chargeBuy;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only message 1 starts the check; any other message is ignored.
		if (msg.what == 1) {
			ApiClient.checkUnfinishedTransactions();
		}
	}
}
