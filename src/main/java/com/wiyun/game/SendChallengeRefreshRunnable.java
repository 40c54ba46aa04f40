/*
 * Refreshes the challenge screen on the UI thread; progress is cleared only once user info is
 * present.
 */
package com.wiyun.game;

import android.view.View;

final class SendChallengeRefreshRunnable implements Runnable {
    final SendChallenge challenge;

    SendChallengeRefreshRunnable(SendChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public final void run() {
        challenge.updateView();
        if (WiGame.hasUserInfo()) {
            challenge.progressLayout.setVisibility(View.INVISIBLE);
            ImageHelper.enableViews(challenge.progressView);
        } else {
            // Without user info, progress stays up, and a request for the current user's info
            // starts and is kept in userInfoRequest.
            challenge.userInfoRequest = ApiClient.getUserInfo(WiGame.getMyId());
        }
    }
}
