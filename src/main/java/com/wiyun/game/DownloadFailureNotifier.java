/*
 * Shows a short toast on the download screen, with cancellation text when blob.cancelled is set
 * and failure text otherwise, then finishes the activity.
 */
package com.wiyun.game;

import android.widget.Toast;

final class DownloadFailureNotifier implements Runnable {
	final DownloadBlob blob;

	DownloadFailureNotifier(final DownloadBlob blob) {
		this.blob = blob;
	}

	public final void run() {
        Toast.makeText(
            blob,
            blob.cancelled ? ResourceLookup
                .findStringId("wy_toast_cancelled_download_blob")
                : ResourceLookup.findStringId("wy_toast_failed_to_download_blob"),
            Toast.LENGTH_SHORT).show();
        blob.finish();
	}
}
