package com.wiyun.game;

/**
 * Hands an answer to the charge page's script.
 */
final class ResponseScriptTask implements Runnable {
	final ChargeBuy buy;
	private final StringBuffer script;

	ResponseScriptTask(ChargeBuy buy, StringBuffer script) {
		this.buy = buy;
		this.script = script;
	}

	public void run() {
		// Once the page is finishing the answer is dropped, so no script runs in a closing page.
		if (!buy.isFinishing()) {
			buy.webView.loadUrl(script.toString());
		}
	}
}
