/*
 * Refreshes the download hint text and the progress bar from blob's byte counters.
 */
package com.wiyun.game;

final class DownloadProgressUpdater implements Runnable {
	final DownloadBlob blob;

	DownloadProgressUpdater(final DownloadBlob blob) {
		this.blob = blob;
	}

	public final void run() {
        // The percent is integer division, e.g. 2500 of 10000 bytes shows the message followed by
        // 25%; a reserved of 0 shows 0% instead of dividing by zero.
        blob.progressHint.setText(String.format("%s%d%%", blob.message, blob.reserved == 0 ? 0 : blob.downloadedBytes * 100 / blob.reserved));
        blob.progressBar.setProgress(blob.downloadedBytes);
	}
}
