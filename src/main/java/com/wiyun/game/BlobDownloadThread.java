/*
 * Daemon thread that fetches the save-card blob for one tag from /savecard/blob into a fixed cache
 * file and reports to the WiGame handler. It sends message 1047 after each chunk, carrying the
 * total and the bytes read so far; 1002 with the tag and file path on success; and 1048 with the
 * tag on any failure. totalBytes and bytesRead are instance fields, so each thread serves a single
 * download.
 */
package com.wiyun.game;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

public class BlobDownloadThread extends Thread {
	/**
	 * Taken from Content-Length or Blob-Length; stays 0 when neither header is present.
	 */
	private int totalBytes;
	private int bytesRead;
	private String blobTag;

	public BlobDownloadThread(final String blobTag) {
		this.blobTag = blobTag;
		setDaemon(true);
	}

	private void notifyFailed() {
		final Message msg = WiGame.getHandler().obtainMessage(1048, blobTag);
		WiGame.getHandler().sendMessage(msg);
	}

	/**
	 * Streams the entity body into file and sends a progress message per chunk. Returns false when
	 * the entity has no content stream or when any read or write throws, and true once the stream
	 * reaches end of input. The output stream is closed in every case.
	 */
	private boolean saveBlob(final HttpResponse response, final File file) throws IOException {
		final byte[] buffer = new byte[4096];
		final InputStream input = response.getEntity().getContent();
		if (input == null) {
			return false;
		}

		FileOutputStream output = null;

		try {
			if (file != null) {
				if (file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				output = new FileOutputStream(file);
			}

			// Starts at 0 so that progress is reported once before the first read.
			for (int n = 0; n != -1; n = input.read(buffer)) {
				if (output != null) {
					output.write(buffer, 0, n);
				}

				// bytesRead is a running total across the stream, so chunks of 4096 and then 1000
				// bytes report 4096 and then 5096.
				bytesRead += n;

				final Message msg = WiGame.getHandler().obtainMessage(1047,
						totalBytes, bytesRead, blobTag);
				WiGame.getHandler().sendMessage(msg);
			}

			return true;
		} catch (final Exception e) {
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (final Exception e2) {
				}
			}
		}
	}

	@Override
	public void run() {
		DefaultHttpClient client = null;
		try {
			client = ApiClient.createHttpClient();
			final HttpResponse response = ApiClient.execute(client,
					"/savecard/blob", "GET", new String[] { "tag", blobTag });
			if (response.getStatusLine().getStatusCode() < 300) {
				Header header = response.getFirstHeader("Content-Length");
				// Blob-Length is consulted only when Content-Length is missing.
				if (header == null) {
					header = response.getFirstHeader("Blob-Length");
				}
				if (header != null) {
					totalBytes = ImageHelper.parseDecimal(header.getValue());
				}

				// Every download writes the same cache file name, so a later download replaces the
				// previous file.
				final File tmp = new File(WiGame.getContext().getCacheDir(),
						"wy_tmp_blob");
				if (saveBlob(response, tmp)) {
					final String[] result = { blobTag, tmp.getAbsolutePath() };
					final Message msg = WiGame.getHandler().obtainMessage(1002,
							(Object) result);
					WiGame.getHandler().sendMessage(msg);
				} else {
					notifyFailed();
				}
			} else {
				notifyFailed();
			}
		} catch (final Exception e) {
			notifyFailed();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
