/*
 * Ends the busy state on SwitchAccount, re-enabling the main panel and hiding progress, and then
 * asks it to rebuild its list.
 */
package com.wiyun.game;

import android.view.View;

final class SwitchAccountRefreshRunnable implements Runnable {
    SwitchAccountRefreshRunnable(SwitchAccount account) {
        this.account = account;
    }

    @Override
    public void run() {
        ImageHelper.enableViews(account.mainPanel);
        account.progressPanel.setVisibility(View.INVISIBLE);
        account.refreshList();
    }


    final SwitchAccount account;
}
