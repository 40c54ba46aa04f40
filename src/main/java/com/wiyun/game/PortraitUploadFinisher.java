/*
 * Ends the portrait change screen after an upload: the response data is shown as a short toast,
 * then the ChangeMyPortrait activity is finished. The toast is created with the activity as its
 * context before the activity closes.
 */
package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class PortraitUploadFinisher implements Runnable {
  final ChangeMyPortrait owner;
  private final ApiResponse response;

  PortraitUploadFinisher(final ChangeMyPortrait owner, final ApiResponse response) {
    this.owner = owner;
    this.response = response;
  }

  public final void run() {
    // Expects response.data to be a String.
    Toast.makeText(owner, (String) response.data, Toast.LENGTH_SHORT).show();
    owner.finish();
  }
}
