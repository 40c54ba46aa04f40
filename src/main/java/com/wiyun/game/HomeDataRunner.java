/*
 * Runnable that calls Home.loadData on the thread that runs it.
 */
package com.wiyun.game;

final class HomeDataRunner implements Runnable {
  final Home owner;

  HomeDataRunner(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.loadData();
  }
}
