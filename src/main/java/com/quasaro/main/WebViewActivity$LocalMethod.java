package com.quasaro.main;

import android.os.Handler;
import android.widget.Toast;

import com.quasaro.util.download.DownloadManager;
import com.quasaro.util.download.DownloadTask;
import com.quasaro.util.file.FileUtil;
import com.quasaro.util.phoneinfo.PhoneAdFilter;
import com.quasaro.model.DownloadInfo;

/**
 * 在WebView中供.js调用的本地方法 关闭窗口.closeWindow() 下载 .downloadApk(id, name,
 * packageName, downloadUrl)
 */
public class WebViewActivity$LocalMethod {
	WebViewActivity activity;
	public Handler handler;
	FileUtil fileUtil;

	public WebViewActivity$LocalMethod(WebViewActivity activity) {
		this.activity = activity;
		handler = new DownloadHandler(this);
		fileUtil = FileUtil.getInstance();
	}

	public void closeWindow() {
		activity.finish();
	}

	/**
	 * 下载apk文件，UI线程持有handler，在handler中调用NotificationUtil更新通知
	 * 
	 * @param id
	 * @param name
	 * @param packageName
	 * @param url
	 */
	public void downloadApk(int id, String name, String packageName,
			String url) {
		// 开始下载显示提示消息
		Toast.makeText(activity.context, "开始下载...", Toast.LENGTH_SHORT).show();
		// apk下载文件信息
		DownloadInfo downloadInfo = new DownloadInfo(id, name, packageName,
				url);
		// 将下载任务交给下载管理器
		DownloadManager downloadManager = DownloadManager
				.getInstance(activity.context);
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.setup(url, String.valueOf(FileUtil.getInstance().getDir(
				activity.context, "/adsdk/apk/"))
				+ FileUtil.getFileName(downloadInfo.getPackageName()));
		downloadTask.setListener(new DownloadCallback(this, downloadInfo));
		downloadManager.download(downloadTask);
	}

	public boolean isInstall(String packageName) {
		return PhoneAdFilter.getInstance(activity.context).isInstalled(
				packageName);
	}
}
