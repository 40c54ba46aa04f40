/*
 * Hosts an embedded browser for an authorization page and turns the page's callbacks into a login.
 * onPostCreate either loads the url passed in the intent or calls ApiClient.getSnsAuthUrl, and
 * onEvent loads the URL carried by a successful type 98 event. Script on the page calls ajax
 * through the "wigame" JavaScript bridge. "/doneauth" logs in as the returned user unless that
 * user is already current, and "/autherror" closes the screen. A successful type 6 event sets
 * authDone, after which a type 19 response completes the login and closes the screen. The activity
 * stays registered on EventHub from onCreate until onDestroy, and its result defaults to
 * RESULT_CANCELED.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;
import com.wiyun.game.parser.ResponseListener;

import java.lang.reflect.Method;

public class OAuth extends Activity implements View.OnClickListener, ResponseListener, EventListener {
    private String url;
    private String action;
    private String tag;
    private String params;
    /**
     * Carries tag, action and params back to the caller. onCreate sets it as the result with
     * RESULT_CANCELED, and it is switched to RESULT_OK only when /doneauth reports the current
     * user.
     */
    private Intent resultIntent;
    private boolean fromUseAnotherAccount;
    private boolean login;
    private boolean promptBinding;

    /**
     * Set from the user_id pair of a /doneauth call. It keeps its previous value when a call
     * carries no such pair.
     */
    private String userId;
    private long requestId;

    private WebView webView;
    View progressPanel;
    ViewGroup mainPanel;
    private String type;
    /**
     * Set by a successful type 6 event; type 19 responses are ignored until it is true.
     */
    private boolean authDone;

    @Override
    public void onResponse(ApiResponse e) {
        switch (e.type) {
            case 19:
                // This gate keeps a type 19 response that arrives before the auth step succeeded
                // from closing the screen.
                if (authDone) {
                    // When binding should be prompted and the current user has no usable password,
                    // AccountRetrieval is opened with process_pending instead of calling
                    // onLoginCompleted.
                    if (promptBinding && !WiGame.getCurrentUser().isHasUsablePassword()) {
                        Intent intent = new Intent(this, AccountRetrieval.class);
                        intent.putExtra("process_pending", true);
                        startActivity(intent);
                    } else {
                        WiGame.onLoginCompleted();
                    }
                    finish();
                }
                break;

            case 96:
                if (requestId == e.callId) {
                    // Only the response whose callId equals requestId is marked as not
                    // propagating; other type 96 responses pass untouched.
                    e.propagate = false;
                }
                break;
        }
    }

    /**
     * Used by the close button. It returns to UseAnotherAccount when that screen launched this
     * one, hides the soft keyboard using the decor view's window token, then finishes.
     */
    final void finishAuth() {
        if (fromUseAnotherAccount) {
            Intent intent = new Intent(this, UseAnotherAccount.class);
            intent.putExtra("prompt_binding", promptBinding);
            startActivity(intent);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        finish();
    }

    /**
     * Reached from page script through the bridge registered in onCreate. Methods on a JavaScript
     * interface run on a WebView thread rather than the UI thread, so view work is posted with
     * runOnUiThread. A null uri does nothing.
     */
    public void ajax(final String uri, String extraParams, final String params, final String method) {
        if (uri != null) {
            if ("/doneauth".equals(uri)) {
                // Split the query into key/value pairs and pick up the returned user id.
                String[] pairs = params.split("&");
                // For params "user_id=7&name=", the pairs are "user_id=7" and "name=". The second
                // splits to just "name", because split drops trailing empty strings, so its value
                // is "", and userId becomes "7". Text after a second '=' in one pair is dropped,
                // and empty params build no args at all.
                String[] args = TextUtils.isEmpty(params) ? null : new String[pairs.length * 2];
                if (args != null) {
                    int i = 0;
                    for (String s : pairs) {
                        String[] pair = s.split("=");
                        args[i++] = pair[0];
                        if (pair.length == 1) {
                            args[i++] = "";
                        } else {
                            String v = ImageHelper.urlDecode(pair[1]);
                            args[i++] = v;
                            if ("user_id".equals(args[i - 2])) {
                                userId = v;
                            }
                        }
                    }
                }

                runOnUiThread(new OAuthShowRunnable(this));
                // If the page returned a user other than the current one, a login as that user
                // starts and the screen waits for a type 19 response. Otherwise the result becomes
                // RESULT_OK and the screen closes at once.
                if (!WiGame.getMyId().equals(userId)) {
                    ApiClient.loginAsUser(userId);
                } else {
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            } else if ("/autherror".equals(uri)) {
                // When this screen came from UseAnotherAccount, that screen is reopened with the
                // same prompt_binding flag before this one closes.
                if (fromUseAnotherAccount) {
                    Intent it = new Intent(this, UseAnotherAccount.class);
                    it.putExtra("prompt_binding", promptBinding);
                    startActivity(it);
                }
                finish();
            }
        }
    }

    @Override
    public void onEvent(ApiResponse e) {
        switch (e.type) {
            case 98:
                // A successful type 98 event carries the page URL as a String in data; a failed
                // one has its error shown on the UI thread.
                if (e.failed) {
                    runOnUiThread(new OAuthErrorRunnable(this, e));
                } else {
                    webView.loadUrl((String) e.data);
                }
                break;

            case 6:
                if (e.failed) {
                    runOnUiThread(new OAuthErrorRunnable(this, e));
                } else {
                    authDone = true;
                }
                // propagate is cleared for every type 6 event, failed or not, while type 98 events
                // are left as they are.
                e.propagate = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLookup.findViewId("wy_b_close")) {
            finishAuth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(WiGame.screenOrientation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceLookup.findLayoutId("wy_view_embed_browser"));

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        promptBinding = intent.getBooleanExtra("prompt_binding", false);
        fromUseAnotherAccount = intent.getBooleanExtra("from_use_another_account", false);
        login = intent.getBooleanExtra("login", false);
        url = intent.getStringExtra("url");
        action = intent.getStringExtra("action");
        if (action == null) {
            action = "";
        }
        tag = intent.getStringExtra("tag");
        params = intent.getStringExtra("params");
        if (params == null) {
            params = "{}";
        }
        // Registered on both listener lists; onDestroy removes both registrations.
        EventHub.getInstance().addSecondaryListener(this);
        EventHub.getInstance().addPrimaryListener(this);

        resultIntent = new Intent();
        resultIntent.putExtra("tag", tag);
        resultIntent.putExtra("action", action);
        resultIntent.putExtra("params", params);
        // Because the default result is RESULT_CANCELED, closing by back key, close button or
        // /autherror reports a cancel to the caller.
        setResult(RESULT_CANCELED, resultIntent);

        final CookieManager cm = CookieManager.getInstance();
        // These cookies pass device and client settings to the page's domain. nopadding is set to
        // true here and set back to false in onDestroy.
        cm.setCookie("http://gamesdk.example", "wigame_config_apiserver=/wiapi;domain=gamesdk.example");
        cm.setCookie("http://gamesdk.example", "wigame_config_platform=android;domain=gamesdk.example");
        cm.setCookie("http://gamesdk.example", "wigame_config_system=android 1.5;domain=gamesdk.example");
        cm.setCookie("http://gamesdk.example", "wigame_config_shell=wigame_android;domain=gamesdk.example");
        cm.setCookie("http://gamesdk.example", "wigame_config_nopadding=true;domain=gamesdk.example");
        cm.setCookie("http://gamesdk.example", String.format("wigame_config_channel=%s;domain=gamesdk.example", WiGame.getChannel()));
        // hidpi is 2 at 240 dpi or more and 1 below, so 320 dpi gives 2 and 160 dpi gives 1.
        cm.setCookie("http://gamesdk.example", String.format("wigame_config_hidpi=%d;domain=gamesdk.example", WiGame.getDensityDpi() >= 240 ? 2 : 1));
        cm.setCookie("http://gamesdk.example", String.format("wigame_config_dpi=%d;domain=gamesdk.example", WiGame.getDensityDpi()));
        cm.setCookie("http://gamesdk.example", String.format("wigame_config_location=%f,%f;domain=%s", WiGame.getLatitude(), WiGame.getLongitude(), "gamesdk.example"));
        cm.setCookie("http://gamesdk.example", String.format("wigame_config_model=%s;domain=%s", WiGame.getDeviceModel(), "gamesdk.example"));
        this.ajax(null, null, null, null);

        progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));

        Button btn = (Button) findViewById(ResourceLookup.findViewId("wy_b_close"));
        btn.setOnClickListener(this);
        btn = (Button) findViewById(ResourceLookup.findViewId("wy_b_back"));
        // The layout's back button is hidden; the hardware back key closes the screen instead.
        btn.setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(ResourceLookup.findViewId("wy_webview"));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // setDomStorageEnabled is looked up by reflection on SDK levels above 6. Any Throwable,
        // including a missing method, is swallowed, and DOM storage then stays at its default.
        if (Build.VERSION.SDK_INT > 6) {
            try {
                Method method = ws.getClass().getMethod("setDomStorageEnabled", boolean.class);
                if (method != null) {
                    method.invoke(ws, true);
                }
            } catch (Throwable thr) {
            }
        }
        webView.setWebViewClient(new OAuthWebViewClient(this));
        webView.setWebChromeClient(new OAuthChromeClient(this));
        // the page's script reaches the bridge call only, not the rest of the screen
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void ajax(String uri, String extraParams, String params, String method) {
                OAuth.this.ajax(uri, extraParams, params, method);
            }
        }, "wigame");
    }

    @Override
    protected void onDestroy() {
        EventHub.getInstance().removeSecondaryListener(this);
        EventHub.getInstance().removePrimaryListener(this);
        CookieManager.getInstance().setCookie("http://gamesdk.example", "wigame_config_nopadding=false;domain=gamesdk.example");
        // Teardown order: stop loading, detach both clients, take the WebView out of mainPanel,
        // and only then destroy it, so a destroyed WebView is never left attached to the layout.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        mainPanel.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    private boolean backPressed;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // The first back press (repeat count 0) is only recorded and consumed; closing waits for
        // the key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = true;
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res;
        // A key-up closes the screen only after a matching key-down set backPressed, so a stray
        // key-up goes to default handling. Closing this way leaves the result as it was last set.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finish();
            res = true;
        } else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The progress panel is shown and mainPanel is passed to ImageHelper.disableViews before
        // any page is requested.
        progressPanel.setVisibility(View.VISIBLE);
        ImageHelper.disableViews(mainPanel);
        if (TextUtils.isEmpty(url)) {
            // The type and login flag read from the intent select which URL is requested.
            ApiClient.getSnsAuthUrl(type, login);
        } else {
            webView.loadUrl(url);
        }
    }
}
