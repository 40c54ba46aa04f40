package com.quasaro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quasaro.model.AdModel;
import com.quasaro.util.ad.AdParamBuilder;
import com.quasaro.util.io.RequestManager.HttpRequestTask;
import com.quasaro.util.io.RequestManager;
import com.quasaro.util.network.NetworkUtil;
import com.quasaro.util.notification.NotificationUtil;

/**
 * 
 * <h1>WebView窗口</h1> 用来展示广告网页的窗口
 */
public class WebViewActivity extends Activity {
	WebView webView;
	private RelativeLayout rootLayout;
	private String appKey;
	Context context = WebViewActivity.this;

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
			webView = null;
			webView = new WebView(this);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true); // 设置webview支持javascript脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setBlockNetworkImage(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webView.addJavascriptInterface(new WebViewActivity$LocalMethod(WebViewActivity.this),
				"android");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		AdModel adModel = (AdModel) intent.getSerializableExtra("adentity");
		appKey = intent.getStringExtra("appkey");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new ImageUnblockWebViewClient(WebViewActivity.this));
		try {
			webView.loadUrl(adModel.getUrl());
			// 打开WebViewActivity时发送通知
			NotificationUtil.getInstance(context).showNotification(adModel,
					appKey, Notification.FLAG_AUTO_CANCEL);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, 100);
		rootLayout.addView(webView, layoutParams);
		RequestManager requestManager = RequestManager.getInstance();
		HttpRequestTask requestTask = new HttpRequestTask();
		// 异步调用统计API
		requestTask.init(context, "http://api.adnetwork.example/adcpm",
				appKey,
				AdParamBuilder.build(context, String.valueOf(adModel.getId()))
						.toString());
		requestTask.setCallback(new LogFetchCallback(WebViewActivity.this));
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
}
