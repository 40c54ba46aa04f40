/*
 * Relays download events to the LocalMethod's handler as messages, which DownloadHandler reads.
 * Code 2000 carries the progress in arg1 and arg2, and code 2001 marks completion; both carry the
 * DownloadInfo in obj.
 */
package com.quasaro.main;

import com.quasaro.model.DownloadInfo;
import com.quasaro.util.download.DownloadListener;

/**
 * apk callback
 * 
 * 
 */
final class DownloadCallback implements DownloadListener {
	DownloadCallback(WebViewActivity.LocalMethod localMethod, DownloadInfo info) {
		this.localMethod = localMethod;
		downloadInfo = info;
	}

	// 下载完成调用
	@Override
	public final void callBack() {
		// Posting through the handler moves completion handling onto the handler's own thread.
		localMethod.handler.sendMessage(localMethod.handler.obtainMessage(
				2001, downloadInfo));
	}

	// 下载过程中百分比回调
	@Override
	public final void setProgressBar(int progress) {
		localMethod.handler.sendMessage(localMethod.handler.obtainMessage(
				2000, progress, progress, downloadInfo));
	}
	
	private final DownloadInfo downloadInfo;
	private WebViewActivity.LocalMethod localMethod;
}
