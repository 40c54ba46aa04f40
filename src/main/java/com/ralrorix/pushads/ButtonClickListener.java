package com.ralrorix.pushads;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralrorix.download.DownloadTask;

import java.io.File;

final class ButtonClickListener implements View.OnClickListener{
	final AdState state;
	
	ButtonClickListener(AdState state){
		this.state = state;
	}
	
	
	@Override
	public void onClick(View v) {
		switch ((Integer) v.getTag()) {
		case 11:
			Intent in = new Intent(Intent.ACTION_SEND);
			in.setType("text/plain");
			in.putExtra(Intent.EXTRA_TEXT,
					state.adInfo.content + "  \n"
							+ state.adInfo.summary + " \n"
							+ state.adInfo.url);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			state.activity.startActivity(Intent.createChooser(in, "请选择共享方式"));
			break;
		case 0:
			
			PushAdsActivity.addShortcut(state.activity, state.adInfo);
			
			Toast.makeText(
					state.activity,
					"您可稍候通过桌面上 ["
							+ state.adInfo.title
							+ "] 快捷方式进入该软件的下载页面！",
					Toast.LENGTH_LONG).show();
			
			if(state.adInfo.type == 7){
				AdUtils.reportClick(
						state.activity, null,
						-1,
						state.adInfo,
						AdUtils.clickAction, false,true);
			}
			
			state.activity.finish();
			
			break;
		case 2:
			state.activity.finish();
			break;
		case 1:
			state.adInfo.state = 2;
			
			AdUtils.saveAdInfo(state.activity, state.adInfo);
			
			if(state.adInfo.type == 1){
				AdUtils.reportClick(
						state.activity, null,
						-1,
						state.adInfo,
						AdUtils.clickAction, false,true);
			}
			if(state.adInfo.type == 1 || state.adInfo.type == 3 || state.adInfo.type == 7 || state.adInfo.type == 5){
				String downloadUrl = state.adInfo.url
						+ "&networkInfo="+NotificationHelper.getNetworkInfo(state.activity);
				File file = AdUtils.getDownloadFile(
						state.adInfo.packageName
								+ ".apk", state.adInfo.notifyId);
				DownloadTask task = new DownloadTask(
						downloadUrl, file);
				task.setTag(-2);
				

				NotificationHelper.showNotification(state.activity, android.R.drawable.stat_sys_download,
						"正在下载...", state.adInfo.notifyId, Notification.FLAG_NO_CLEAR,
						new Intent(), state.adInfo.title, 0);
				NotificationHelper.startDownload(
						state.activity, task, state.downloadListener);
			}
			state.activity.finish();
			break;
		default:
			break;
		}
	}

}
