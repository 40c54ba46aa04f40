/*
 * Finishes SwitchAccount in both branches; when binding is prompted and the current user lacks a
 * usable password it first opens AccountRetrieval with process_pending set, otherwise it calls
 * WiGame.onLoginCompleted.
 */
package com.wiyun.game;

import android.content.Intent;

final class SwitchAccountRetrieveRunnable implements Runnable {
    SwitchAccountRetrieveRunnable(SwitchAccount account) {
        this.account = account;
    }

    @Override
    public void run() {
        if (account.promptBinding && !WiGame.getCurrentUser().isHasUsablePassword()) {
            final Intent i = new Intent(account, AccountRetrieval.class);
            i.putExtra("process_pending", true);
            account.startActivity(i);
        } else {
            WiGame.onLoginCompleted();
        }

        account.finish();
    }


    final SwitchAccount account;
}
