/*
 * Refreshes Home's header and toolbar, then reloads its content, in that order.
 */
package com.wiyun.game;

final class HomeRefreshRunner implements Runnable {
  final Home owner;

  HomeRefreshRunner(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.refreshHeader();
    owner.refreshToolbar();
    owner.reloadContent();
  }
}
