/*
 * Clears Home's status text and loads the buffer's contents into its WebView; the buffer is read
 * only when the runnable runs.
 */
package com.wiyun.game;

final class HomeLoadUrlRunner implements Runnable {
  final Home owner;
  private final StringBuffer buffer;

  HomeLoadUrlRunner(final Home owner, final StringBuffer buffer) {
    this.owner = owner;
    this.buffer = buffer;
  }

  public final void run() {
    owner.statusText.setText(null);
    owner.webView.loadUrl(buffer.toString());
  }
}
