package com.wiyun.game;

import android.view.View;

/**
 * Refreshes the view and keeps progress shown until user info is known, requesting it if it is
 * missing.
 */
final class SendChallengeRefreshRunnable2 implements Runnable {
    final SendChallenge challenge;

    SendChallengeRefreshRunnable2(SendChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public final void run() {
        challenge.updateView();
        if (WiGame.hasUserInfo()) {
            challenge.progressLayout.setVisibility(View.INVISIBLE);
            ImageHelper.enableViews(challenge.progressView);
        } else {
            challenge.userInfoRequest = ApiClient.getUserInfo(WiGame.getMyId());
        }
    }
}
