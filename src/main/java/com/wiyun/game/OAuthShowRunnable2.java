package com.wiyun.game;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the OAuth progress overlay while a page loads.
 */
final class OAuthShowRunnable2 implements Runnable {
    final OAuthWebViewClient client;

    OAuthShowRunnable2(OAuthWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.oauth.progressPanel.setVisibility(View.VISIBLE);
        ImageHelper.disableViews(client.oauth.mainPanel);
    }
}
