package com.quasaro.util.download;

/**
 * Neither method is called when a download fails.
 */
public interface DownloadListener {

	/** The download has finished. */
	void callBack();

	/** @param progress percent done, 0 to 99 */
	void setProgressBar(int progress);
}
