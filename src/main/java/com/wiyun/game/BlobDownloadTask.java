/*
 * Downloads blob.blobUrl for a DownloadBlob activity on a background thread. It sizes the progress
 * bar, lets blob.writeResponse stream the body into memory or a cache file, then broadcasts the
 * result and finishes the activity. UI changes go through runOnUiThread. Each failure path,
 * including exceptions, ends in DownloadBlob.postDownloadResult, and the client's connections are
 * shut down on every exit.
 */
package com.wiyun.game;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class BlobDownloadTask extends Thread {
  final DownloadBlob blob;

  BlobDownloadTask(final DownloadBlob blob) {
    this.blob = blob;
  }

  /**
   * Fetches blob.blobUrl and delivers the result as a broadcast: a byte array when saving to memory,
   * or the temp path when saving to a file.
   */
  public final void run() {
    final DefaultHttpClient client = DownloadBlob.createHttpClient();
    try {
      final HttpGet get = new HttpGet(ImageHelper.urlEncode(blob.blobUrl));
      final HttpResponse response = client.execute(get);
      // Any status below 300 is treated as success.
      if (response.getStatusLine().getStatusCode() < 300) {
        final Header lenHeader = response.getFirstHeader("Content-Length");
        // Without a length the total is unknown, so periodic progress updates are stopped and the
        // bar is made indeterminate; otherwise the length is stored in blob.reserved and set as
        // the bar's maximum on the UI thread.
        if (lenHeader == null) {
          DownloadBlob.stopProgressUpdates(blob);
          blob.runOnUiThread(new Runnable() {
            public void run() {
              blob.progressBar.setIndeterminate(true);
            }
          });
        } else {
          blob.reserved = ImageHelper.parseDecimal(lenHeader.getValue());
          blob.runOnUiThread(new BlobProgressMaxSetter(this));
        }

        final ByteArrayOutputStream output;
        // Exactly one of output and target is non-null, chosen by blob.useTmpFile; the broadcast
        // below carries whichever one was used, as the blob or tmp_path extra.
        if (blob.useTmpFile) {
          output = null;
        } else {
          output = new ByteArrayOutputStream();
        }
        final File target;
        if (blob.useTmpFile) {
          target = new File(blob.getCacheDir(), "wy_tmp_blob");
        } else {
          target = null;
        }
        final boolean done = blob.writeResponse(response, output, target);
        if (done) {
          final Intent intent = new Intent("com.wiyun.game.BLOB_DOWNLOADED");
          if (output != null) {
            intent.putExtra("blob", output.toByteArray());
          }
          if (target != null) {
            intent.putExtra("tmp_path", target.getAbsolutePath());
          }
          // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at run time.
          intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
          blob.sendBroadcast(intent);
          blob.runOnUiThread(new BlobDownloadFinisher(this));
        } else {
          DownloadBlob.postDownloadResult(blob);
        }
      } else {
        DownloadBlob.postDownloadResult(blob);
      }
    } catch (final Exception e) {
      DownloadBlob.postDownloadResult(blob);
    } finally {
      client.getConnectionManager().shutdown();
    }
  }
}
