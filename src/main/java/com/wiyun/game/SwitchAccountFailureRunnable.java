/*
 * Restores the SwitchAccount screen by re-enabling its main panel and hiding progress, then shows
 * the response's data, cast to String, as a short toast; the activity is not finished here.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class SwitchAccountFailureRunnable implements Runnable {
    SwitchAccountFailureRunnable(SwitchAccount account, ApiResponse response) {
        this.account = account;
        this.response = response;
    }

    @Override
    public void run() {
        ImageHelper.enableViews(account.mainPanel);
        account.progressPanel.setVisibility(View.INVISIBLE);
        Toast.makeText(account, (String) response.data, Toast.LENGTH_SHORT).show();
    }


    final SwitchAccount account;
    private final ApiResponse response;
}
