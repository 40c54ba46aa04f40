package com.wiyun.game;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress panel while a charge page loads.
 */
final class ChargeWebViewClient extends WebViewClient {
	final ChargeBuy chargeBuy;

	ChargeWebViewClient(ChargeBuy chargeBuy) {
		this.chargeBuy = chargeBuy;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The panel shows and the main panel's views are disabled until the page finishes.
		chargeBuy.progressPanel.setVisibility(View.VISIBLE);
		ImageHelper.disableViews(chargeBuy.mainPanel);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Hiding is posted with runOnUiThread.
		chargeBuy.runOnUiThread(new HideProgressTask(this));
	}
}
