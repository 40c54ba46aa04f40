/*
 * Runnable that shows the API response data as a toast through ImageHelper.showToast, passing
 * false as its flag.
 */
package com.wiyun.game;

import com.wiyun.game.parser.ApiResponse;

final class HomeMessageRunner implements Runnable {
  final Home owner;
  private final ApiResponse response;

  HomeMessageRunner(final Home owner, final ApiResponse response) {
    this.owner = owner;
    this.response = response;
  }

  public final void run() {
    // Expects response.data to be a String.
    ImageHelper.showToast(owner, (String) response.data, false);
  }
}
