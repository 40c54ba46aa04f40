package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

/**
 * Error path with the same steps as the failure path: hide progress, re-enable input, show the
 * message, keep the screen open.
 */
final class UseAnotherAccountErrorRunnable implements Runnable {
    UseAnotherAccountErrorRunnable(UseAnotherAccount account,
            ApiResponse response) {
        this.account = account;
        this.response = response;
    }

    @Override
    public void run() {
        account.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(account.mainPanel);
        // The cast assumes the response message holds a String.
        Toast.makeText(account, (String) response.data, Toast.LENGTH_SHORT).show();
    }


    final UseAnotherAccount account;
    private final ApiResponse response;
}
