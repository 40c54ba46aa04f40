package com.ralrorix.pushads;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadTask;

//下载开始时通知栏的显示、修改以及下载完成后的提示、安裝等
final class AdDownloadNotifier implements DownloadListener{
	final AdState state;
	private int lastPercent;
	
	AdDownloadNotifier(AdState state) {
		this.state = state;
		lastPercent = 0;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onStateChanged(DownloadTask task, int state) {
		int notifyTag = (Integer) task.getTag();
		switch (state) {
		case 4:
			// 下载完成
			if (notifyTag == -2) {
				if(task.getFile()!=null){
					NotificationHelper.showNotification(this.state.activity,
							android.R.drawable.stat_sys_download_done,
							"下载完成", this.state.adInfo.notifyId, Notification.FLAG_AUTO_CANCEL,
							AdUtils.getInstallIntent(task.getFile()),
							this.state.adInfo.title, -1);
					AdUtils.installApk(this.state.activity,
							task.getFile().getPath(),
							this.state.adInfo.packageName,
							this.state.adInfo.versionCode);

				}
			} else {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putString("filePath", task.getFile().getPath());
				data.putInt("tag", notifyTag);
				msg.setData(data);
				this.state.handler.sendMessage(msg);
			
			}
			break;
		case 5:
			// 下载失败
			if (notifyTag == -2) {
				NotificationHelper.showNotification(this.state.activity,
						android.R.drawable.stat_notify_error,
						"下载失败", this.state.adInfo.notifyId, Notification.FLAG_AUTO_CANCEL,
						new Intent(),
						this.state.adInfo.content ,-1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgress(DownloadTask task, long size) {
		int tag = (Integer) task.getTag();
		if (tag == -2) {
			int percent = (int) (task.getDownloadedSize() * 100L / task.getTotalSize());
			if(percent - lastPercent > 3){
				lastPercent = percent;
				NotificationHelper.showNotification(
						this.state.activity, android.R.drawable.stat_sys_download,
						"正在下载...", this.state.adInfo.notifyId, Notification.FLAG_NO_CLEAR,
						new Intent(), this.state.adInfo.title ,lastPercent);
			}
		}
		
	}

	
}
