package com.ralrorix.pushads;

import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadTask;

final class DownloadStateListener implements DownloadListener {

	final AdController controller;
	final AdInfo adInfo;
	
	DownloadStateListener(AdController c, AdInfo adInfo){
		this.controller = c;
		this.adInfo = adInfo;
	}
	
	@Override
	public void onStateChanged(DownloadTask task, int state) {
		String msg = "download state == " + state;
		AdUtils.log();
		// 下载完成或失败
		if(state == 4
				|| state == 5){
			DownloadRecords.remove(controller.service.context, adInfo);
			adInfo.state = 0;
			AdUtils.saveAdInfo(controller.service.context, adInfo);
			AdsReceiver.startNextDownload();
		}
	}

	@Override
	public void onProgress(DownloadTask task, long size) {
		String msg = "download size == " + size;
		AdUtils.log();
	}

}
