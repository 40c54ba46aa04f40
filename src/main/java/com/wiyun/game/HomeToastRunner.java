/*
 * Runnable for a finished Home request: it hides the progress view and shows the response data as
 * a short toast. Both steps touch views, so it belongs on the UI thread.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class HomeToastRunner implements Runnable {
  final Home owner;
  private final ApiResponse response;

  HomeToastRunner(final Home owner, final ApiResponse response) {
    this.owner = owner;
    this.response = response;
  }

  public final void run() {
    owner.progressView.setVisibility(View.INVISIBLE);
    // Expects response.data to be a String.
    Toast.makeText(owner, (String) response.data, Toast.LENGTH_SHORT).show();
  }
}
