/*
 * Carries a message and a flag to ImageHelper.showToast, so the toast runs on Home's UI thread
 * when this is posted there.
 */
package com.wiyun.game;

final class RefreshRunnable implements Runnable {
    final Home home;
    private String message;
    private boolean flag;

    public RefreshRunnable(Home home, String message, boolean flag) {
        this.home = home;
        this.message = message;
        this.flag = flag;
    }

    @Override
    public final void run() {
        ImageHelper.showToast(home, message, flag);
    }
}
