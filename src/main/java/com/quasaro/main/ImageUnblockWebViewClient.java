package com.quasaro.main;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient class for image unblock
 * 
 * 
 */
final class ImageUnblockWebViewClient extends WebViewClient {
	ImageUnblockWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Images stay blocked from setWebView until the page finishes, and then load. This uses
	 * activity.webView, not the view argument.
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		// when page load finished, set WebView to be unblock
		activity.webView.getSettings().setBlockNetworkImage(false);
		super.onPageFinished(view, url);
	}

	private WebViewActivity activity;
}
