/*
 * Shows the URL-decoded title from owner.dialogParams as Home's title.
 */
package com.wiyun.game;

final class HomeTitleUpdater implements Runnable {
  final Home owner;

  HomeTitleUpdater(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.showTitle(ImageHelper.urlDecode((String) owner.dialogParams.get("title")));
  }
}
