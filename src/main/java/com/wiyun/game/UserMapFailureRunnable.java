package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

/**
 * Shows the failure message and closes the map. The cast assumes the message is a String.
 */
final class UserMapFailureRunnable implements Runnable {
    UserMapFailureRunnable(UserMap map, ApiResponse response) {
        this.map = map;
        this.response = response;
    }

    @Override
    public void run() {
        Toast.makeText(map, (String) response.data, Toast.LENGTH_SHORT).show();
        map.finish();
    }


    final UserMap map;
    private final ApiResponse response;
}
