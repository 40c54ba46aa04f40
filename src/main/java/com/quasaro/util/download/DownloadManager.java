package com.quasaro.util.download;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads one after another in the background.
 */
public class DownloadManager {

	private static DownloadManager instance;
	/**
	 * One thread, so queued downloads run in order, one at a time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * context is not used; there is one manager per process.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void download(DownloadTask task) {
		executor.execute(task);
	}
}
