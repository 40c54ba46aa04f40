/*
 * Restores the login screen after a failed request: it hides the progress panel, re-enables the
 * main panel's views and shows result.data as a toast.
 */
package com.wiyun.game;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class LoginErrorRunnable implements Runnable {
    final Login login;
    private final ApiResponse result;

    LoginErrorRunnable(Login login, ApiResponse result) {
        this.login = login;
        this.result = result;
    }

    @Override
    public final void run() {
        login.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(login.mainPanel);
        // Unlike LoginFailRunnable, an empty or null message shows no toast.
        if (!TextUtils.isEmpty((String) result.data)) {
            Toast.makeText(login, (String) result.data, Toast.LENGTH_SHORT).show();
        }
    }
}
