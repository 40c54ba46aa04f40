/*
 * When the page in the OAuth web view closes its window, the activity's finishAuth() is called
 * after the default handling.
 */
package com.wiyun.game;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OAuthChromeClient extends WebChromeClient {
    final OAuth oauth;

    OAuthChromeClient(OAuth oauth) {
        this.oauth = oauth;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        oauth.finishAuth();
    }
}
