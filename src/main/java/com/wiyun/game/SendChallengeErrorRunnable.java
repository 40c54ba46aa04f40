/*
 * Ends a failed challenge request on the UI thread: it hides the progress layout, re-enables the
 * views under challenge.progressView and toasts result.data.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class SendChallengeErrorRunnable implements Runnable {
    final SendChallenge challenge;
    private final ApiResponse result;

    SendChallengeErrorRunnable(SendChallenge challenge, ApiResponse result) {
        this.challenge = challenge;
        this.result = result;
    }

    @Override
    public final void run() {
        challenge.progressLayout.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(challenge.progressView);
        Toast.makeText(challenge, (String) result.data, Toast.LENGTH_SHORT).show();
    }
}
