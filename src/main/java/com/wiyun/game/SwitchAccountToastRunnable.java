/*
 * Shows the response's data, cast to String, as a short toast and then finishes the SwitchAccount
 * activity, so the screen closes as the message appears.
 */
package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class SwitchAccountToastRunnable implements Runnable {
    SwitchAccountToastRunnable(SwitchAccount account, ApiResponse response) {
        this.account = account;
        this.response = response;
    }

    @Override
    public void run() {
        Toast.makeText(account, (String) response.data, Toast.LENGTH_SHORT).show();
        account.finish();
    }


    final SwitchAccount account;
    private final ApiResponse response;
}
