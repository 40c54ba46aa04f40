/*
 * Builds and shows an AlertDialog from owner.dialogParams, URL-decoding the title, the message and
 * both button labels. The cancel button only dismisses, while OK replies through
 * HomeConfirmClickListener with the message given here.
 */
package com.wiyun.game;

import android.app.AlertDialog;
import android.text.TextUtils;

final class HomeConfirmDialog implements Runnable {
  final Home owner;

  private final String message;

  HomeConfirmDialog(final Home owner, final String message) {
    this.owner = owner;
    this.message = message;
  }

  public final void run() {
    final String pos =
        ImageHelper.urlDecode((String) owner.dialogParams.get("btn_ok"));
    final AlertDialog.Builder builder = new AlertDialog.Builder(owner)
        .setTitle(
          ImageHelper.urlDecode((String) owner.dialogParams.get("title")))
        .setMessage(
          ImageHelper.urlDecode((String) owner.dialogParams.get("message")))
        .setNegativeButton(
          ImageHelper.urlDecode((String) owner.dialogParams.get("btn_cancel")),
          null);
    // No OK button is added when its decoded label is null or empty, which leaves a cancel-only
    // dialog.
    if (!TextUtils.isEmpty(pos)) {
      builder.setPositiveButton(pos, new HomeConfirmClickListener(this,
          message));
    }
    builder.show();
  }
}
