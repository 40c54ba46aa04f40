/*
 * Full-screen activity that shows an ad page from the launching Intent in a WebView. onCreate
 * builds an empty root layout and warns when there is no network. onStart builds the WebView once
 * through setWebView, which loads the AdModel's url, posts a notification for it and starts a
 * statistics request answered by LogFetchCallback. Page scripts reach LocalMethod under the name
 * android to close the window, check installs and start APK downloads, whose progress and
 * completion flow through DownloadCallback and DownloadHandler.
 */
package com.quasaro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quasaro.model.AdModel;
import com.quasaro.model.DownloadInfo;
import com.quasaro.util.ad.AdParamBuilder;
import com.quasaro.util.download.DownloadManager;
import com.quasaro.util.download.DownloadTask;
import com.quasaro.util.file.FileUtil;
import com.quasaro.util.io.RequestManager.HttpRequestTask;
import com.quasaro.util.io.RequestManager;
import com.quasaro.util.network.NetworkUtil;
import com.quasaro.util.notification.NotificationUtil;
import com.quasaro.util.phoneinfo.PhoneAdFilter;

/**
 * 
 * <h1>WebView窗口</h1> 用来展示广告网页的窗口
 */
public class WebViewActivity extends Activity {
	/**
	 * Package-private so ImageUnblockWebViewClient can unblock images on it. It is null until the
	 * first onStart and again after onDestroy.
	 */
	WebView webView;
	private RelativeLayout rootLayout;
	private String appKey;
	/**
	 * Set at construction to this activity; the helper classes use it as their Context.
	 */
	Context context = this;

	/**
	 * 根据参数设置WebView
	 * 
	 * @param intent
	 */
	private void setWebView(Intent intent) {
		try {
			webView = new WebView(this);
		} catch (Exception e) {
			e.printStackTrace();
			webView = new WebView(this);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true); // 设置webview支持javascript脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		// Network images stay blocked until ImageUnblockWebViewClient.onPageFinished turns them
		// back on once the page has loaded.
		webSettings.setBlockNetworkImage(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// Registers LocalMethod for page scripts under the name android.
		webView.addJavascriptInterface(new LocalMethod(this),
				"android");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// A missing adentity extra leaves adModel null. The getUrl call below then throws, and the
		// catch handles that by finishing the activity.
		AdModel adModel = (AdModel) intent.getSerializableExtra("adentity");
		appKey = intent.getStringExtra("appkey");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new ImageUnblockWebViewClient(this));
		try {
			webView.loadUrl(adModel.getUrl());
			// 打开WebViewActivity时发送通知
			NotificationUtil.getInstance(context).showNotification(adModel,
					appKey, Notification.FLAG_AUTO_CANCEL);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips adding the view and sending the statistics request, so a failed
			// load is never counted.
			finish();
			return;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, 100);
		// Relies on onCreate having built rootLayout, and onCreate runs before onStart.
		rootLayout.addView(webView, layoutParams);
		RequestManager requestManager = RequestManager.getInstance();
		HttpRequestTask requestTask = new HttpRequestTask();
		// 异步调用统计API
		requestTask.init(context, "http://api.adnetwork.example/adcpm",
				appKey,
				AdParamBuilder.build(context, String.valueOf(adModel.getId()))
						.toString());
		requestTask.setCallback(new LogFetchCallback(this));
		requestManager.execute(requestTask);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(rootLayout);
		// A network type of 0 or below counts as no connection. The dialog only offers the
		// settings screen, and the page still loads in onStart.
		if (NetworkUtil.getNetworkType(this) <= 0) {
			(new AlertDialog.Builder(this))
					.setTitle("提示")
					.setMessage("当前无网络，请先连接网络")
					.setNeutralButton("确定",
							new OpenWirelessSettingsListener(this))
					.setNegativeButton("取消", new CancelDialogListener()).show();
		}
	}

	/**
	 * 移除资源及View
	 */
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
		}
		webView = null;
		rootLayout = null;
	}

	/**
	 * 按键按下时的返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = true;
		// Back first walks back through the WebView history and finishes the activity only when
		// there is none. Back is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				webView.clearView();
			}
			finish();
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// the page is set up once; a return to the screen keeps it
		if (webView == null) {
			setWebView(intent);
		}
	}

	/**
	 * 在WebView中供.js调用的本地方法 关闭窗口.closeWindow() 下载 .downloadApk(id, name,
	 * packageName, downloadUrl)
	 */
	public static class LocalMethod {
		WebViewActivity activity;
		public Handler handler;
		FileUtil fileUtil;

		/**
		 * Built on the thread that runs setWebView, so the DownloadHandler it creates posts its
		 * work to that thread's looper.
		 */
		public LocalMethod(WebViewActivity activity) {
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
			// The target file is the /adsdk/apk/ directory plus a name derived from the package
			// name. DownloadHandler rebuilds the same path to install the file, so both must
			// change together.
			downloadTask.setup(url, String.valueOf(FileUtil.getInstance().getDir(
					activity.context, "/adsdk/apk/"))
					+ FileUtil.getFileName(downloadInfo.getPackageName()));
			downloadTask.setListener(new DownloadCallback(this, downloadInfo));
			downloadManager.download(downloadTask);
		}

		/**
		 * Lets page scripts ask whether a package is already installed.
		 */
		public boolean isInstall(String packageName) {
			return PhoneAdFilter.getInstance(activity.context).isInstalled(
					packageName);
		}
	}
}
