/*
 * Handles a failed API response for Home: status 403 opens SwitchAccount and closes Home, and any
 * other status goes to onRequestFailed.
 */
package com.wiyun.game;

import android.content.Intent;

import com.wiyun.game.parser.ApiResponse;

final class HomeErrorHandler implements Runnable {
  final Home owner;
  private final ApiResponse response;

  HomeErrorHandler(final Home owner, final ApiResponse response) {
    this.owner = owner;
    this.response = response;
  }

  public final void run() {
    if (response.status == 403) {
      final Intent i = new Intent(owner, SwitchAccount.class);
      // CLEAR_TOP removes activities above an existing SwitchAccount in the task instead of
      // stacking another one.
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      owner.startActivity(i);
      owner.finish();
    } else {
      owner.onRequestFailed();
    }
  }
}
