/*
 * Handles the answer to the statistics request sent from WebViewActivity.setWebView. A successful,
 * non-null answer only triggers Logger.getLineInfo, and failures are dropped.
 */
package com.quasaro.main;

import com.quasaro.util.io.RequestCallback;
import com.quasaro.util.logger.Logger;

/**
 * log callback
 * 
 * 
 */
final class LogFetchCallback implements RequestCallback {
		//fetch log API
		@Override
		public final void onFetch(boolean status, String content) {
			if (content != null && status) {
				Logger.getLineInfo();
			}
		}
		
		LogFetchCallback(WebViewActivity activity) {
			this.activity = activity;
		}
		
		private WebViewActivity activity;
}
