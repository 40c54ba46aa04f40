/*
 * Hides the progress panel and re-enables the main panel of UseAnotherAccount, then shows the
 * response's data, cast to String, as a short toast; unlike the close runnables, the activity is
 * left open.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class UseAnotherAccountFailureRunnable
        implements Runnable {
    UseAnotherAccountFailureRunnable(UseAnotherAccount account,
            ApiResponse response) {
        this.account = account;
        this.response = response;
    }

    @Override
    public void run() {
        account.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(account.mainPanel);
        Toast.makeText(account, (String) response.data, Toast.LENGTH_SHORT).show();
    }


    final UseAnotherAccount account;
    private final ApiResponse response;
}
