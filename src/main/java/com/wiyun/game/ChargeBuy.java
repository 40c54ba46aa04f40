/*
 * Hosts the charge web page in a WebView and bridges its calls to ApiClient. onCreate builds the
 * order from intent extras, sets config cookies and exposes AjaxBridge as "wigame", so page calls
 * reach ajax. onPostCreate loads the charges page and, for an item order, starts a 5000 ms delayed
 * message on ChargeHandler. A purchase is recognised when the page calls "/purchase" or when event
 * 94 lists an unconsumed order with the same alias, and onDestroy reports the order to WiGame's
 * handler. An empty alias makes the screen free-form: no item in the URL, no delayed message and
 * no report.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.wiyun.game.model.json.Photo;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeBuy extends Activity implements AjaxBridge.Page, View.OnClickListener, EventListener {
	@Override
	public void onEvent(ApiResponse response) {
		switch (response.type) {
		// Takes the first unconsumed order whose alias matches; purchased is set before anything
		// else, so later events skip this loop and the success task is posted once.
		case 94:
			if (!response.failed && !purchased) {
				@SuppressWarnings("unchecked")
				List<Photo> orders = (List<Photo>) response.data;
				for (Photo order : orders) {
					if (!order.isConsumed() && TextUtils.equals(order.getAlias(), this.order.getAlias())) {
						purchased = true;
						runOnUiThread(new PurchaseSuccessTask(this));
						this.order.setReceipt(order.getReceipt());
						break;
					}
				}
			}
			// Re-arms the delayed message only while neither closing nor purchased, so the cycle
			// stops after a match or once onDestroy sets closing.
			if (!closing && !purchased) handler.sendEmptyMessageDelayed(1, 5000);
			break;
		case 96:
			if (!closing) {
				StringBuffer sb = new StringBuffer();
				// Builds a script call wigame_response(tag, status, data) that is run in the page.
				sb.append("javascript:wigame_response('").append((String) response.tag).append("',").append(response.status).append(',');
				String data = (String) response.data;
				// Data that starts with { or [ is inserted raw as a script literal; anything else,
				// or any failed response, is unescaped, has single quotes backslash-escaped and is
				// wrapped in quotes, so it's becomes 'it\'s'.
				if (response.failed || (!data.startsWith("{") && !data.startsWith("["))) {
					// Escape
					data = ImageHelper.unescape((String) response.data);
					data = data.replace("'", "\\'");
					sb.append('\'').append(data).append('\'');
				} else {
					// Don't escape
					sb.append(data);
				}
				sb.append(")");

				// A status of 300 or more also posts PaymentErrorTask, but the script call is
				// still delivered to the page.
				if (response.status >= 300) runOnUiThread(new PaymentErrorTask(this, response));

				runOnUiThread(new ResponseScriptTask(this, sb));
				// The tag's entry is removed whether or not it was tracked, and AllDoneTask is
				// posted whenever the map is empty afterwards, including after non-strict
				// requests.
				pendingRequests.remove((String) response.tag);
				if (pendingRequests.isEmpty()) {
					runOnUiThread(new AllDoneTask(this));
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.findViewId("wy_b_close")) {
			close();
		} else if (id == ResourceLookup.findViewId("wy_b_back")) {
			if (webView.canGoBack()) webView.goBack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_view_embed_browser"));

		params = new HashMap();

		pendingRequests = new HashMap();

		handler = new ChargeHandler(this);

		EventHub.getInstance().addSecondaryListener(this);

		Intent i = getIntent();
		order = new Photo();
		order.setAlias(i.getStringExtra("alias"));
		order.setQuantity(i.getIntExtra("quantity", 1));
		order.setDlcId(i.getStringExtra("dlc_id"));

        isFreeForm = TextUtils.isEmpty(order.getAlias());

		CookieManager cm = CookieManager.getInstance();
		// The cookies are set before onPostCreate loads the page, so the first request carries
		// them; hidpi is 2 for a density of 240 or more (320 gives 2, 160 gives 1).
		cm.setCookie("http://gamesdk.example", "wigame_config_apiserver=/wiapi;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", "wigame_config_platform=android;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", "wigame_config_system=android 1.5;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", "wigame_config_shell=wigame_android;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", "wigame_config_nopadding=true;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", String.format("wigame_config_channel=%s;domain=gamesdk.example", WiGame.getChannel()));
		cm.setCookie("http://gamesdk.example", String.format("wigame_config_hidpi=%d;domain=gamesdk.example", WiGame.getDensityDpi() >= 240 ? 2 : 1));
		cm.setCookie("http://gamesdk.example", String.format("wigame_config_dpi=%d;domain=gamesdk.example", WiGame.getDensityDpi()));
		cm.setCookie("http://gamesdk.example", String.format("wigame_config_location=%f,%f;domain=%s",
				WiGame.getLatitude(), WiGame.getLongitude(), "gamesdk.example"));
		cm.setCookie("http://gamesdk.example", String.format("wigame_config_model=%s;domain=%s", WiGame.getDeviceModel(), "gamesdk.example"));
		ajax(null, null, null, null);

		progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));

		mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));

		((Button) findViewById(ResourceLookup.findViewId("wy_b_close"))).setOnClickListener(this);

		((Button) findViewById(ResourceLookup.findViewId("wy_b_back"))).setOnClickListener(this);

		webView = (WebView) findViewById(ResourceLookup.findViewId("wy_webview"));
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// setDomStorageEnabled is looked up by reflection only above SDK level 6, and any failure
		// there is ignored.
		if (Build.VERSION.SDK_INT > 6) {
			try {
				// Enable DOM storage via reflection
				Method m = webSettings.getClass().getMethod("setDomStorageEnabled", boolean.class);
				if (m != null) {
					m.invoke(webSettings, true);
				}
			} catch (Throwable t) {}
		}

		webView.setWebViewClient(new ChargeWebViewClient(this));

		webView.setWebChromeClient(new ChargeWebChromeClient(this));

		webView.addJavascriptInterface(new AjaxBridge(this), "wigame");
	}

	@Override
	protected void onDestroy() {
		// Set first so ajax calls and events arriving during teardown do nothing and the delayed
		// message is not re-armed.
		closing = true;

		// Item orders report 1011 with E_OK after a purchase and 10111 with E_CANCELLED otherwise;
		// free-form sessions send nothing.
		if (!isFreeForm) {
			if (purchased) {
				order.setErrorCode(WiGame.IAPErrorCode.E_OK);
				Message msg = WiGame.getHandler().obtainMessage(1011, order);
				WiGame.getHandler().sendMessage(msg);
			} else {
				order.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
				Message msg = WiGame.getHandler().obtainMessage(10111, order);
				WiGame.getHandler().sendMessage(msg);
			}
		}

		EventHub.getInstance().removeSecondaryListener(this);

		CookieManager cm = CookieManager.getInstance();
		cm.setCookie("http://gamesdk.example", "wigame_config_nopadding=false;domain=gamesdk.example");

		// Destroy WebView
		webView.stopLoading();
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		mainPanel.removeView(webView);
		webView.destroy();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on the first down and finishes on the up; unlike close, this path does
        // not hide the soft keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	backKeyPressed = true;
        	return true;
        }

        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
 	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		progressPanel.setVisibility(View.VISIBLE);
		ImageHelper.disableViews(mainPanel);
		if (isFreeForm) {
			webView.loadUrl("http://" + ApiClient.getHost() + ApiClient.getMobilePathPrefix() + "charges");
		} else {
			webView.loadUrl(String.format("http://" + ApiClient.getHost() + ApiClient.getMobilePathPrefix() + "charges?item_alias=%s&item_count=%d",
					order.getAlias(), order.getQuantity()));
		}

		// Only item orders start the delayed message; free-form pages have no alias to match in
		// event 94.
		if (!isFreeForm) handler.sendEmptyMessageDelayed(1, 5000);
	}

	public void ajax(String url, String method, String params, String id) {
		ajax(url, method, params, id, "false");
	}

	/**
	 * Called by the page through AjaxBridge. Special paths are handled locally and any other url
	 * becomes an ApiClient request; only a strict value of "true" tracks the id in
	 * pendingRequests.
	 */
	public void ajax(String url, String method, String params, String id, String strict) {
		if (closing) return;

		if (url == null) return;

		if ("/purchase".equals(url)) {
			if (isFreeForm) return;

			// PurchaseDoneTask is posted only on the first purchase call; the receipt is the
			// URL-decoded transaction_id, and finish() leads to onDestroy reporting E_OK.
			if (!purchased) runOnUiThread(new PurchaseDoneTask(this));
			purchased = true;
			parseParams(params);
			String transId = URLDecoder.decode((String) this.params.get("transaction_id"));
			order.setReceipt(ImageHelper.stringToUtf8Bytes(transId));
			order.setErrorCode(WiGame.IAPErrorCode.E_OK);
			finish();
		} else if ("/showinfo".equals(url)) {
			parseParams(params);
			String info = ImageHelper.unescape((String) this.params.get("msg"));
			runOnUiThread(new ChargeBuyTask(this, info, false));
		} else if ("/showerror".equals(url)) {
			parseParams(params);
			String err = ImageHelper.unescape((String) this.params.get("msg"));
			runOnUiThread(new ChargeBuyTask(this, err, false));
		} else if ("/requireauth".equals(url)) {
			parseParams(params);
			String ra_url = ImageHelper.unescape((String) this.params.remove("ra_url"));
			if (!TextUtils.isEmpty(ra_url)) webView.loadUrl(ra_url);
		} else if ("/mironix".equals(url)) {
			parseParams(params);
			String wicoins = (String) this.params.get("wicoins");
			String buttonId = (String) this.params.get("button_id");
			String echo = (String) this.params.get("app_sec");
			WiGame.startMironix(wicoins, buttonId, echo);
		} else {
			// Turns the query string into a flat key, value array with the "https" key pulled out:
			// "https=true&q=x&n=" gives isHTTPS true and values q, unescaped x, n and "".
			String[] ps = params.split("&");
			List values = new ArrayList();
			boolean isHTTPS = false;
			for (String p : ps) {
				String[] kv = p.split("=");
				if ("https".equalsIgnoreCase(kv[0])) {
					if (kv.length > 1) isHTTPS = Boolean.parseBoolean(kv[1]);
				} else {
					values.add(kv[0]);
					// String.split drops trailing empty strings, so "n=" yields a single element
					// and is sent with an empty value.
					if (kv.length == 1) { // In fact we only have an empty string
						values.add("");
					} else {
						values.add(ImageHelper.unescape(kv[1]));
					}
				}
			}

			ApiClient.requestAsync(url, method.toUpperCase(), id, isHTTPS, (String[]) values.toArray(new String[values.size()]));
			if ("true".equals(strict)) {
				pendingRequests.put(id, id);
			}
		}
	}

	/**
	 * Refills the shared params map from an a=b&c=d string; only pieces with exactly one '=' are
	 * kept, so "a=1&b&c=2=3" keeps a alone.
	 */
	private Map parseParams(String params) {
		this.params.clear();
		String[] ps = params.split("&");
		for (String p : ps) {
			String[] kv = p.split("=");
			if (kv.length == 2) this.params.put(kv[0], kv[1]);
		}
		return this.params;
	}

	/**
	 * Hides the soft keyboard before finishing, so it does not stay on screen after the WebView
	 * closes.
	 */
	final void close() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);}
		finish();
	}

	Photo order;
	WebView webView;
	private Map params;
	ViewGroup mainPanel;
	Map pendingRequests;
	View progressPanel;
	private Handler handler;
	private boolean closing;
	private boolean purchased;
	private boolean isFreeForm;
	private boolean backKeyPressed;
}
