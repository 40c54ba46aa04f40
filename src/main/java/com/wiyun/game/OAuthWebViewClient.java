/*
 * Keeps the OAuth screen's busy state in step with page loads. Each page start shows the progress
 * panel and disables input, and each finish hides it and re-enables input, both through
 * runOnUiThread.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class OAuthWebViewClient extends WebViewClient {
    final OAuth oauth;

    OAuthWebViewClient(OAuth oauth) {
        this.oauth = oauth;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        oauth.runOnUiThread(new OAuthHideRunnable(this));
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        oauth.runOnUiThread(new OAuthShowRunnable(oauth));
    }
}
