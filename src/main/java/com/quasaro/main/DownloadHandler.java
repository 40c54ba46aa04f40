/*
 * Turns the messages from DownloadCallback into effects the user sees, on the looper of the thread
 * that built LocalMethod. Code 2000 refreshes a download notification keyed by the DownloadInfo id
 * and shows the progress percent. Code 2001 opens the system package installer on the downloaded
 * file, rebuilding its path from the same directory and file name that downloadApk gave the
 * DownloadTask. Other codes are ignored.
 */
package com.quasaro.main;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.quasaro.model.DownloadInfo;
import com.quasaro.util.file.FileUtil;
import com.quasaro.util.notification.NotificationUtil;

import java.io.File;

/**
 * handle download message
 * 
 * 
 */
final class DownloadHandler extends Handler {
	DownloadHandler(WebViewActivity.LocalMethod localMethod) {
		this.localMethod = localMethod;
	}
	@Override
	public void handleMessage(Message msg) {
		// update notification
		if (msg.what == 2000) {
			DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
			Intent intent = new Intent();
			// The shown percent is arg1 plus one, so a progress of 0 reads 1% and 99 reads 100%.
			NotificationUtil.getInstance(localMethod.activity.context)
					.showDownloadNotification(downloadInfo.getId(),
							android.R.drawable.ic_menu_share,
							downloadInfo.getName(),
							downloadInfo.getName(),
							"正在下载，已下载 " + (msg.arg1 + 1) + "%", intent,
							Notification.FLAG_AUTO_CANCEL,
							downloadInfo.getUrl());
			// install
		} else if (msg.what == 2001) {
			DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
			Uri uri = Uri.fromFile(new File(localMethod.fileUtil.getDir(
					localMethod.activity.context, "/adsdk/apk/")
					+ FileUtil.getFileName(downloadInfo.getPackageName())));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			localMethod.activity.startActivity(intent);
		}

	}
	
	private WebViewActivity.LocalMethod localMethod;
	
}
