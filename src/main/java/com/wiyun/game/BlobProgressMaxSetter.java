/*
 * Runnable that sets the download progress bar's maximum to the byte length stored in
 * blob.reserved.
 */
package com.wiyun.game;

final class BlobProgressMaxSetter implements Runnable {
  final BlobDownloadTask task;

  BlobProgressMaxSetter(final BlobDownloadTask task) {
    this.task = task;
  }

  public final void run() {
    task.blob.progressBar.setMax(task.blob.reserved);
  }
}
