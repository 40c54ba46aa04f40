/*
 * Returns the OAuth screen to its idle state after an error: the progress panel is hidden, the
 * main panel's views are re-enabled, and result.data is shown as a short toast.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class OAuthErrorRunnable implements Runnable {
    final OAuth oauth;
    private final ApiResponse result;

    OAuthErrorRunnable(OAuth oauth, ApiResponse result) {
        this.oauth = oauth;
        this.result = result;
    }

    @Override
    public final void run() {
        oauth.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(oauth.mainPanel);
        Toast.makeText(oauth, (String) result.data, Toast.LENGTH_SHORT).show();
    }
}
