/*
 * Calls addSnsButtons on UseAnotherAccount when run, so the call can be queued like any other
 * Runnable.
 */
package com.wiyun.game;

final class UseAnotherAccountRunnable implements Runnable {
    UseAnotherAccountRunnable(UseAnotherAccount account) {
        this.account = account;
    }

    @Override
    public void run() {
        account.addSnsButtons();
    }


    final UseAnotherAccount account;
}
