package com.wiyun.game;

import android.view.View;

/**
 * No request of the charge page is left: the page can be used again.
 */
final class AllDoneTask implements Runnable {
	final ChargeBuy buy;

	AllDoneTask(ChargeBuy buy) {
		this.buy = buy;
	}

	/**
	 * This changes views, so it belongs on the main thread.
	 */
	public void run() {
		buy.progressPanel.setVisibility(View.INVISIBLE);
		ImageHelper.enableViews(buy.mainPanel);
	}
}
