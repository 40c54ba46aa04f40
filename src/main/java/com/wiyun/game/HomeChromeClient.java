/*
 * Passes each page title the Home web view receives to Home.updateTitle after the default
 * handling; progress changes get only the default behaviour.
 */
package com.wiyun.game;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class HomeChromeClient extends WebChromeClient {
    final Home home;

    HomeChromeClient(Home home) {
        this.home = home;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        home.updateTitle(title);
    }
}
