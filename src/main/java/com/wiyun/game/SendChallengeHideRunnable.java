/*
 * Hides the challenge progress layout and re-enables the views under progressView, like the error
 * runnable but without a toast.
 */
package com.wiyun.game;

import android.view.View;

final class SendChallengeHideRunnable implements Runnable {
    final SendChallenge challenge;

    SendChallengeHideRunnable(SendChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public final void run() {
        challenge.progressLayout.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(challenge.progressView);
    }
}
