package com.wiyun.game;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the charge screen when its page closes its window.
 */
final class ChargeWebChromeClient extends WebChromeClient {
	final ChargeBuy chargeBuy;

	ChargeWebChromeClient(ChargeBuy chargeBuy) {
		this.chargeBuy = chargeBuy;
	}

	@Override
	public void onCloseWindow(WebView window) {
		// A close from the page's script hands over to chargeBuy.close().
		super.onCloseWindow(window);
		chargeBuy.close();
	}
}
