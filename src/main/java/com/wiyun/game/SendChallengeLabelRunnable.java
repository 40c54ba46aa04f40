/*
 * Fills the challenge name view from bidConfig and the score-and-bet view with the formatted score
 * and bid; it touches views, so it must run on the UI thread.
 */
package com.wiyun.game;

final class SendChallengeLabelRunnable implements Runnable {
    SendChallengeLabelRunnable(SendChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public void run() {
        challenge.challengeNameView.setText(challenge.bidConfig.getName());
        challenge.scoreAndBetView.setText(String.format(ResourceLookup.getString("wy_label_score_is_x_bet_is_y"),
                String.valueOf(challenge.score), challenge.bid));
    }


    final SendChallenge challenge;
}
