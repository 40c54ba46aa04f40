/*
 * Runnable that finishes a task's DownloadBlob activity once a download has succeeded.
 */
package com.wiyun.game;

final class BlobDownloadFinisher implements Runnable {
  final BlobDownloadTask task;

  BlobDownloadFinisher(final BlobDownloadTask task) {
    this.task = task;
  }

  public final void run() {
    task.blob.finish();
  }
}
