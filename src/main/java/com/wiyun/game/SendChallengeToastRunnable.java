/*
 * Shows the response's data as a short toast and then finishes the SendChallenge activity; data is
 * cast to String, so the response must carry a string there.
 */
package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class SendChallengeToastRunnable implements Runnable {
    SendChallengeToastRunnable(SendChallenge challenge, ApiResponse response) {
        this.challenge = challenge;
        this.response = response;
    }

    @Override
    public void run() {
        Toast.makeText(challenge, (String) response.data, Toast.LENGTH_SHORT).show();
        challenge.finish();
    }


    final SendChallenge challenge;
    private final ApiResponse response;
}
