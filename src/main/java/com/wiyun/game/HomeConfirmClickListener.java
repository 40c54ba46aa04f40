/*
 * Positive-button handler for Home's confirm dialog: it answers through Home.respond with the
 * stored message and an empty result string, whichever button index is passed.
 */
package com.wiyun.game;

import android.content.DialogInterface;

final class HomeConfirmClickListener implements
    android.content.DialogInterface.OnClickListener {
  final HomeConfirmDialog owner;
  private final String message;

  HomeConfirmClickListener(final HomeConfirmDialog owner, final String message) {
    this.owner = owner;
    this.message = message;
  }

  public final void onClick(final DialogInterface d, final int which) {
    owner.owner.respond(message, "");
  }
}
