package com.quasaro.util.io;

/**
 * Called on the request's background thread, not the UI thread.
 */
public interface RequestCallback {

	/**
	 * @param status
	 *            the request succeeded
	 * @param content
	 *            the answer's body, null on failure
	 */
	void onFetch(boolean status, String content);
}
