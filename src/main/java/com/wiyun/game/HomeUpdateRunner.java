/*
 * Runnable that calls Home.updateHome when run.
 */
package com.wiyun.game;

final class HomeUpdateRunner implements Runnable {
  final Home owner;

  HomeUpdateRunner(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.updateHome();
  }
}
