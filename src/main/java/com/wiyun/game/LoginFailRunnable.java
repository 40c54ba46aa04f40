/*
 * Restores the login screen after a failed login: it hides progress, re-enables the main panel,
 * and always toasts result.data cast to String.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class LoginFailRunnable implements Runnable {
    final Login login;
    private final ApiResponse result;

    LoginFailRunnable(Login login, ApiResponse result) {
        this.login = login;
        this.result = result;
    }

    @Override
    public final void run() {
        login.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(login.mainPanel);
        Toast.makeText(login, (String) result.data, Toast.LENGTH_SHORT).show();
    }
}
