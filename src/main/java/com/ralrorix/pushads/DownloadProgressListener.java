package com.ralrorix.pushads;

import android.app.Notification;
import android.content.Intent;

import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadTask;

final class DownloadProgressListener implements DownloadListener {
	final PushAdsActivity activity;
	final AdInfo adInfo;
	private int lastPercent;
	
	DownloadProgressListener(PushAdsActivity activity, AdInfo adInfo){
		this.activity = activity;
		this.adInfo = adInfo;
		lastPercent = 0;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onStateChanged(DownloadTask task, int state) {
		switch (state) {
		case 4:
			// 下载完成
			if(task.getFile() != null){
				NotificationHelper.showNotification(activity,
						android.R.drawable.stat_sys_download_done,
						"下载完成", adInfo.notifyId, Notification.FLAG_AUTO_CANCEL,
						AdUtils.getInstallIntent(task.getFile()),
						adInfo.title, -1);

				AdUtils.installApk(activity, task.getFile().getPath(), activity.adInfo.packageName, activity.adInfo.versionCode);
			}
			break;
		case 5:
			// 下载失败
			NotificationHelper.showNotification(activity,
					android.R.drawable.stat_notify_error, "下载失败",
					adInfo.notifyId, Notification.FLAG_AUTO_CANCEL,
					new Intent(), adInfo.title, -1);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onProgress(DownloadTask task, long size) {
		int percent = (int) (task.getDownloadedSize() * 100L / task.getTotalSize());
		if(percent - lastPercent > 3){
			lastPercent = percent;
			NotificationHelper.showNotification(activity,
					android.R.drawable.stat_sys_download,
					"正在下载...", adInfo.notifyId, Notification.FLAG_NO_CLEAR,
					new Intent(), adInfo.title, lastPercent);
		}
	}

}
