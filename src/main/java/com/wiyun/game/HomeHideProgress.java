/*
 * Runnable that hides Home's progress view, keeping its layout space by using INVISIBLE.
 */
package com.wiyun.game;

import android.view.View;

final class HomeHideProgress implements Runnable {
  final Home owner;

  HomeHideProgress(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.progressView.setVisibility(View.INVISIBLE);
  }
}
