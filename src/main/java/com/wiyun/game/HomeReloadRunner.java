/*
 * Hides the progress view and refreshes the header, toolbar and tabs, then reloads the page
 * already in the WebView instead of loading a new URL.
 */
package com.wiyun.game;

import android.view.View;

final class HomeReloadRunner implements Runnable {
  final Home owner;

  HomeReloadRunner(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.progressView.setVisibility(View.INVISIBLE);
    owner.refreshHeader();
    owner.refreshToolbar();
    owner.refreshTabs();
    owner.webView.reload();
  }
}
