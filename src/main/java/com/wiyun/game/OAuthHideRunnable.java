/*
 * Hides the OAuth progress panel and re-enables the main panel; OAuthWebViewClient posts it when a
 * page finishes loading.
 */
package com.wiyun.game;

import android.view.View;

final class OAuthHideRunnable implements Runnable {
    final OAuthWebViewClient client;

    OAuthHideRunnable(OAuthWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.oauth.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(client.oauth.mainPanel);
    }
}
