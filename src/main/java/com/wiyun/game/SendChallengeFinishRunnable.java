/*
 * Completes a successful send on the UI thread: it toasts result.data first and then finishes the
 * SendChallenge activity.
 */
package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class SendChallengeFinishRunnable implements Runnable {
    final SendChallenge challenge;
    private final ApiResponse result;

    SendChallengeFinishRunnable(SendChallenge challenge, ApiResponse result) {
        this.challenge = challenge;
        this.result = result;
    }

    @Override
    public final void run() {
        Toast.makeText(challenge, (String) result.data, Toast.LENGTH_SHORT).show();
        challenge.finish();
    }
}
