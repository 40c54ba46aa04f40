package com.ralrorix.pushads;

import android.content.Context;

import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadTask;

final class OpenAdListener implements DownloadListener {

	final Context context;
	final AdInfo adInfo;
	
	OpenAdListener(Context context, AdInfo adInfo){
		this.context = context;
		this.adInfo = adInfo;
	}
	
	@Override
	public void onStateChanged(DownloadTask task, int state) {
		// 下载完成
		if(state == 4){
			PushAdsActivity.handleDownloadedFile(context, task.getFile().getPath(), adInfo);
		}
	}

	@Override
	public void onProgress(DownloadTask task, long size) {
	}

}
