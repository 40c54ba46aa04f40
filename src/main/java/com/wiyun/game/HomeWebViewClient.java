/*
 * Ties the Home web view to the activity. It toggles the progress view as pages load and tags each
 * unseen back/forward history item id with the current Home.currentState. It also intercepts
 * links: wgapp URLs become handler message 1050 instead of loading, and profile links may go to
 * the app's user-click handling.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class HomeWebViewClient extends WebViewClient {
    final Home home;

    HomeWebViewClient(Home home) {
        this.home = home;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The spinner stays up while Home still has pending requests.
        if (home.pendingRequests.isEmpty()) {
            home.progressView.setVisibility(View.INVISIBLE);
        }
        WebBackForwardList list = home.webView.copyBackForwardList();
        int size = list.getSize();
        for (int i = 0; i < size; ++i) {
            WebHistoryItem item = list.getItemAtIndex(i);
            // Only new ids are stored, so an item keeps the state that was current when it first
            // appeared.
            if (!home.historyStates.containsKey(item.getId())) {
                home.historyStates.put(item.getId(), home.currentState);
            }
        }
        // too many entries: keep only those still in the back/forward list
        if (home.historyStates.size() > 100) {
            // Example: with 120 stored ids and 40 items in the list, the 80 absent ids are
            // removed, leaving 40.
            Map map = new HashMap();
            for (int i = 0; i < size; ++i) {
                WebHistoryItem item = list.getItemAtIndex(i);
                map.put(item.getId(), item.getId());
            }
            Iterator it = home.historyStates.keySet().iterator();
            while (it.hasNext()) {
                int id = ((Integer) it.next()).intValue();
                if (!map.containsKey(id)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Progress is shown only while the web layout itself is visible.
        if (home.webLayout.getVisibility() == View.VISIBLE) {
            home.progressView.setVisibility(View.VISIBLE);
        }
        WebBackForwardList list = home.webView.copyBackForwardList();
        int size = list.getSize();
        for (int i = 0; i < size; ++i) {
            WebHistoryItem item = list.getItemAtIndex(i);
            if (!home.historyStates.containsKey(item.getId())) {
                home.historyStates.put(item.getId(), home.currentState);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // app commands from the page are passed to the game handler
        if (url.startsWith("wgapp://")) {
            Map params = new HashMap();
            String query = uri.getQuery();
            // Only pairs with exactly one '=' are kept, so the query a=1&b&c=2=3 yields just a=1;
            // with no query an empty map is sent.
            String[] pairs = query == null ? null : query.split("&");
            if (pairs != null) {
                for (String pair : pairs) {
                    String[] kv = pair.split("=");
                    if (kv != null && kv.length == 2) {
                        params.put(kv[0], kv[1]);
                    }
                }
            }
            Message m = WiGame.getHandler().obtainMessage(1050, new Object[]{uri.getHost(), uri.getPath(), params});
            WiGame.getHandler().sendMessage(m);
            // Returning true keeps the web view from loading the wgapp URL.
            return true;
        }
        String path = uri.getPath();
        if ("/m/player".equals(path) || "/m/me".equals(path)) {
            String userId = uri.getQueryParameter("user_id");
            // When the app handles this user's clicks itself, the click is reported on the UI
            // thread and the page is not loaded.
            if (WiGame.getUserClickHandling(userId) != WiGameAppClient.HowToHandleEvent.WIGAME_PROCESS) {
                // Read before posting; when true, Home closes after passing the click on.
                boolean avoidOpenDashboard = WiGame.isAvoidOpenDashboard(userId);
                home.runOnUiThread(new OpenProfileRunnable(this, userId));
                if (avoidOpenDashboard) {
                    home.finish();
                }
                return true;
            }
            // Otherwise the profile page loads like any other link.
            home.onNavigate();
            return super.shouldOverrideUrlLoading(view, url);
        }
        home.onNavigate();
        return super.shouldOverrideUrlLoading(view, url);
    }
}
