/*
 * Startup sequence for Home. It prepares core state, builds the views, refreshes the account and
 * greets the user by name. It then picks a tab, handles the launch intent and tracks an
 * open_wigame event.
 */
package com.wiyun.game;

import android.content.Intent;

import com.wiyun.game.core.Startup;

final class HomeStartupRunner implements Runnable {
  final Home owner;

  HomeStartupRunner(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    Startup.prepare();
    owner.initViews();
    owner.refreshAccount();
    if (owner.welcomeSwitcher != null) {
      owner.welcomeSwitcher.setCurrentText(String.format(
        ResourceLookup.getString("wy_label_x_welcome_to_wiyun"),
        WiGame.getMyName()));
    }

    // The tab is read before resetCurrentTab; -1 means no tab was kept, so the intent's tab extra
    // is used, defaulting to 1.
    int tab = owner.currentTab;
    owner.resetCurrentTab();
    if (tab == -1) {
      tab = owner.getIntent().getIntExtra("tab", 1);
    }
    owner.switchTab(tab);

    final Intent i = owner.getIntent();
    owner.handleIntent(i);

    ApiClient.trackEvent("open_wigame");
  }
}
