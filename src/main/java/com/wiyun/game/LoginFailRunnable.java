package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.net.ApiResponse;

/**
 * Hides progress and always shows the server message as a short toast.
 */
final class LoginFailRunnable implements Runnable {
    final Login login;
    private final ApiResponse result;

    LoginFailRunnable(Login login, ApiResponse result) {
        this.login = login;
        this.result = result;
    }

    @Override
    public final void run() {
        login.progressLayout.setVisibility(View.INVISIBLE);
        ImageHelper.hideProgress(login.progressView);
        Toast.makeText(login, (String) result.message, 0).show();
    }
}
