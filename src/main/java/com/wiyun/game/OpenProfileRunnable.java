/*
 * Reports a clicked user id to WiGame.notifyUserClicked on the UI thread; HomeWebViewClient posts
 * it for profile links.
 */
package com.wiyun.game;

final class OpenProfileRunnable implements Runnable {
    final HomeWebViewClient client;
    private final String userId;

    OpenProfileRunnable(HomeWebViewClient client, String userId) {
        this.client = client;
        this.userId = userId;
    }

    @Override
    public final void run() {
        WiGame.notifyUserClicked(userId);
    }
}
