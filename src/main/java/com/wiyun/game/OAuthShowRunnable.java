/*
 * Shows the OAuth progress panel and disables the main panel's views; OAuthWebViewClient posts it
 * when a page starts loading.
 */
package com.wiyun.game;

import android.view.View;
import android.view.ViewGroup;

final class OAuthShowRunnable implements Runnable {
    final OAuth oauth;

    OAuthShowRunnable(OAuth oauth) {
        this.oauth = oauth;
    }

    @Override
    public final void run() {
        oauth.progressPanel.setVisibility(View.VISIBLE);
        ImageHelper.disableViews(oauth.mainPanel);
    }
}
