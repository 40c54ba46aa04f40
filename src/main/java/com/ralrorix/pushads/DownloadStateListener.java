package com.ralrorix.pushads;

import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadTask;

final class DownloadStateListener implements DownloadListener {

	final AdController controller;
	final AdInfo adInfo;
	
	DownloadStateListener(AdController controller, AdInfo adInfo){
		this.controller = controller;
		this.adInfo = adInfo;
	}
	
	@Override
	public void onStateChanged(DownloadTask task, int state) {
		AdUtils.log("download state == " + state);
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
		AdUtils.log("download size == " + size);
	}

}
