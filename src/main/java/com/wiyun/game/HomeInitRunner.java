/*
 * Runnable that calls Home.initHome when run.
 */
package com.wiyun.game;

final class HomeInitRunner implements Runnable {
  final Home owner;

  HomeInitRunner(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.initHome();
  }
}
