package com.wiyun.game;

import com.wiyun.game.net.ApiResponse;

final class HomeMessageRunner implements Runnable {
  final Home owner;
  private final ApiResponse response;

  HomeMessageRunner(final Home owner, final ApiResponse response) {
    this.owner = owner;
    this.response = response;
  }

  public final void run() {
    // Expects response.result to be a String.
    ImageHelper.showAlert(owner, (String) response.result, false);
  }
}
