package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

/**
 * Shows the response message and closes the challenge screen. Both steps must run on the UI
 * thread.
 */
final class SendChallengeErrorRunnable2 implements Runnable {
    SendChallengeErrorRunnable2(SendChallenge challenge, ApiResponse response) {
        this.challenge = challenge;
        this.response = response;
    }

    @Override
    public void run() {
        // The cast assumes the response message holds a String.
        Toast.makeText(challenge, (String) response.data, Toast.LENGTH_SHORT).show();
        challenge.finish();
    }


    final SendChallenge challenge;
    private final ApiResponse response;
}
