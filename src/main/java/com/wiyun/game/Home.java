package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.wiyun.game.model.json.Player;
import com.wiyun.game.model.json.ShopItem;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;
import com.wiyun.game.support.TimeAgoFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dashboard: the service's pages for the player, by tab, and the
 * leaderboards and achievements kept on the phone. Its pages call the client
 * through the "wigame" bridge; the answers come back to wigame_response.
 * Extra: tab (1 to 6, default 1).
 */
public class Home extends Activity implements AjaxBridge.Page, EventListener, View.OnClickListener, SimpleCursorAdapter.ViewBinder {
	static final int TAB_CHALLENGES = 1;
	static final int TAB_FRIENDS = 2;
	static final int TAB_MESSAGES = 3;
	static final int TAB_NOTICES = 4;
	static final int TAB_PROFILE = 5;
	/** The leaderboards and achievements kept on the phone. */
	static final int TAB_LOCAL = 6;
	/**
	 * Indexed by tab: entry 0 is empty so tabs 1 to 5 map directly. Tab 6 has no page, and any
	 * index outside 1 to 5 falls back to "challenges".
	 */
	private static final String[] PAGES = { "", "challenges", "friends", "messages", "notices", "me" };

	WebView webView;
	View webLayout;
	View progressView;
	TextView statusText;
	TextSwitcher welcomeSwitcher;
	View popupView;
	View popupToggle;
	View profileView;
	/**
	 * The params of the last /confirm or /settitle call, read by the task it starts.
	 */
	Map dialogParams = new HashMap();
	/**
	 * Ids of strict calls still waiting for their answer.
	 */
	Map pendingRequests = new HashMap();
	Map historyStates = new HashMap();
	Object currentState;
	/**
	 * -1 means no tab yet; initHome and reloadContent then open challenges.
	 */
	int currentTab = -1;
	GeocodeClient geocoder = new GeocodeClient();
	byte[] blob;
	/**
	 * One list per player plus one for achievements, rebuilt by loadData.
	 */
	ListView[] listViews = new ListView[0];
	/**
	 * Lists still loading; loadData sets it to listViews.length.
	 */
	int pendingLoads;
	List shopItems = new ArrayList();
	Map iconCache = new HashMap();
	TimeAgoFormatter dateFormatter = new TimeAgoFormatter(true);
	private TextView titleView;
	private LinearLayout localLayout;
	private NoticeSwitcher noticeSwitcher;
	private ActionBroadcastReceiver receiver;
	private String blobCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_home"));
		receiver = new ActionBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Each action gets the prefix, e.g. com.wiyun.game.RESET.
		for (String action : new String[] { "RESET", "EXIT", "RELOAD", "CACHE_CLEARED", "BLOB_DOWNLOADED", "IMAGE_DOWNLOADED" }) {
			filter.addAction("com.wiyun.game." + action);
		}
		registerReceiver(receiver, filter);
		EventHub.getInstance().addSecondaryListener(this);
		// On the UI thread runOnUiThread runs the task at once, before onCreate returns.
		runOnUiThread(new HomeStartupRunner(this));
	}

	@Override
	protected void onDestroy() {
		EventHub.getInstance().removeSecondaryListener(this);
		// Undoes the registerReceiver of onCreate; without it the receiver outlives the activity.
		unregisterReceiver(receiver);
		if (noticeSwitcher != null) {
			noticeSwitcher.release();
		}
		// webView is set only by initViews, which must have run before this.
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}

	private View find(String name) {
		return findViewById(ResourceLookup.findViewId(name));
	}

	void initViews() {
		webView = (WebView) find("wy_webview");
		webLayout = find("wy_ll_web");
		progressView = find("wy_pb_loading");
		statusText = (TextView) find("wy_tv_status");
		titleView = (TextView) find("wy_tv_title");
		welcomeSwitcher = (TextSwitcher) find("wy_ts_notice");
		popupView = find("wy_ll_popup");
		popupToggle = find("wy_b_popup");
		profileView = find("wy_ll_profile");
		localLayout = (LinearLayout) find("wy_ll_local");
		noticeSwitcher = new NoticeSwitcher(welcomeSwitcher);
		for (String id : new String[] { "wy_b_back", "wy_b_close", "wy_b_popup", "wy_b_tab1", "wy_b_tab2", "wy_b_tab3",
				"wy_b_tab4", "wy_b_tab5", "wy_b_tab6" }) {
			find(id).setOnClickListener(this);
		}
		// Tag true means the popup is closed; togglePopup opens it on true.
		popupToggle.setTag(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new HomeWebViewClient(this));
		webView.setWebChromeClient(new HomeChromeClient(this));
		// Page scripts reach AjaxBridge as wigame, which needs JavaScript on.
		webView.addJavascriptInterface(new AjaxBridge(this), "wigame");
	}

	/** The header: my name, points and portrait. */
	void refreshAccount() {
		((TextView) find("wy_tv_name")).setText(WiGame.getMyName());
		((TextView) find("wy_tv_honor")).setText(String.valueOf(WiGame.getCurrentUser().getHonor()));
		refreshProfile();
	}

	void refreshProfile() {
		((ImageView) find("wy_iv_portrait")).setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(iconCache, false,
				ImageHelper.appendUrl("p_", WiGame.getMyId()), WiGame.getCurrentUser().getAvatarUrl(),
				WiGame.getCurrentUser().isFemale()));
	}

	void resetCurrentTab() {
		currentTab = -1;
	}

	void switchTab(int tab) {
		currentTab = tab;
		currentState = tab;
		refreshTabs();
		// With remote pages off, every tab shows the local lists.
		boolean local = tab == TAB_LOCAL || !WiGame.remoteEnabled;
		webLayout.setVisibility(local ? View.GONE : View.VISIBLE);
		localLayout.setVisibility(local ? View.VISIBLE : View.GONE);
		if (local) {
			loadData();
		} else {
			runOnUiThread(new HomeLoadUrlRunner(this, new StringBuffer("http://").append(ApiClient.getHost()).append(':')
					.append(ApiClient.getHttpPort()).append(ApiClient.getMobilePathPrefix())
					.append(PAGES[tab < PAGES.length && tab > 0 ? tab : 1])));
		}
	}

	/** A page to open, in the extra url. */
	void handleIntent(Intent intent) {
		// Without a url nothing loads.
		String url = intent.getStringExtra("url");
		if (url != null) {
			runOnUiThread(new HomeLoadUrlRunner(this, new StringBuffer(url)));
		}
	}

	void updateTitle(String title) {
		titleView.setText(title);
	}

	void showTitle(String title) {
		updateTitle(title);
	}

	/** Answers the page's call id. */
	void respond(String id, String result) {
		runOnUiThread(new HomeJsResponder(this, id, result));
	}

	/** Lists the leaderboards and the achievements kept on the phone. */
	void loadData() {
		// With no players there is still one list, for achievements.
		List players = ModelLookup.players == null ? new ArrayList() : ModelLookup.players;
		localLayout.removeAllViews();
		listViews = new ListView[players.size() + 1];
		for (int i = 0; i < listViews.length; i++) {
			TextView label = new TextView(this);
			label.setText(i < players.size() ? ((Player) players.get(i)).getName()
					: ResourceLookup.getString("wy_label_achievements"));
			localLayout.addView(label);
			TextView empty = new TextView(this);
			empty.setText(ResourceLookup.findStringId("wy_label_nothing_yet"));
			empty.setVisibility(View.GONE);
			localLayout.addView(empty);
			listViews[i] = new ListView(this);
			listViews[i].setTag(empty);
			localLayout.addView(listViews[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		}
		// Every list counts here, achievements included.
		pendingLoads = listViews.length;
		progressView.setVisibility(View.VISIBLE);
		for (int i = 0; i < players.size(); i++) {
			new ScoreLoadThread(this, i, ((Player) players.get(i)).getId()).start();
		}
		// Achievements are fetched only while none are held and a player is logged in; event 43
		// then starts ItemLoadThread. Otherwise the items already held load at once.
		if (shopItems.isEmpty() && WiGame.isLoggedIn()) {
			ApiClient.getAchievements(0, 100);
		} else {
			new ItemLoadThread(this).start();
		}
	}

	/** After a new login: the page again for the new player. */
	void initHome() {
		refreshAccount();
		// Saved page states belong to the previous player.
		historyStates.clear();
		switchTab(currentTab == -1 ? TAB_CHALLENGES : currentTab);
	}

	/** My info changed: the header shows it. */
	void updateHome() {
		refreshHeader();
	}

	void refreshHeader() {
		refreshAccount();
	}

	void refreshToolbar() {
		find("wy_b_back").setEnabled(webView.canGoBack());
	}

	void refreshTabs() {
		// Tabs run 1 to 6, matching the ids wy_b_tab1 to wy_b_tab6.
		for (int i = 1; i <= TAB_LOCAL; i++) {
			find("wy_b_tab" + i).setSelected(i == currentTab);
		}
	}

	void reloadContent() {
		switchTab(currentTab == -1 ? TAB_CHALLENGES : currentTab);
	}

	void beforeReload() {
		historyStates.clear();
		progressView.setVisibility(View.VISIBLE);
	}

	/** The blob downloaded for the page goes back to it, as text. */
	void handleBlob() {
		// Delivered once: clearing the callback keeps a later download from answering the same
		// call.
		if (blobCallback != null && blob != null) {
			respond(blobCallback, ImageHelper.bytesToString(blob));
			blobCallback = null;
		}
	}

	void onRequestFailed() {
		progressView.setVisibility(View.INVISIBLE);
		statusText.setText(ResourceLookup.findStringId("wy_toast_server_error"));
	}

	/** A link is followed: the popup closes and the page remembers the tab. */
	void onNavigate() {
		if (popupView.getVisibility() == View.VISIBLE) {
			togglePopup();
		}
		currentState = currentTab;
	}

	void onListLoaded(ListView list) {
		list.setVisibility(View.VISIBLE);
	}

	private void togglePopup() {
		// Anything but TRUE, a null tag included, starts the closing animation.
		if (Boolean.TRUE.equals(popupToggle.getTag())) {
			popupView.setVisibility(View.VISIBLE);
			popupToggle.setTag(false);
		} else {
			Animation hide = AnimationUtils.loadAnimation(this, ResourceLookup.findAnimId("wy_toast_exit"));
			hide.setAnimationListener(new HomeAnimationListener(this));
			popupView.startAnimation(hide);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.findViewId("wy_b_back")) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (id == ResourceLookup.findViewId("wy_b_close")) {
			finish();
		} else if (id == ResourceLookup.findViewId("wy_b_popup")) {
			togglePopup();
		} else {
			for (int i = 1; i <= TAB_LOCAL; i++) {
				if (id == ResourceLookup.findViewId("wy_b_tab" + i)) {
					switchTab(i);
				}
			}
		}
	}

	/** A local score row: the score and when it was made. */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		((TextView) view.findViewById(ResourceLookup.findViewId("wy_tv_name"))).setText(String.valueOf(cursor.getInt(1)));
		((TextView) view.findViewById(ResourceLookup.findViewId("wy_tv_time"))).setText(dateFormatter.format(this,
				cursor.getLong(2)));
		// Columns 1 and 2 are read as score and time whatever columnIndex is; true stops the
		// adapter's own binding.
		return true;
	}

	/**
	 * The bridge of the pages. url names what the page wants; params are
	 * k=v pairs joined by &; the answer goes back under id. Other urls are
	 * requests to the service.
	 */
	public void ajax(String url, String method, String params, String id) {
		ajax(url, method, params, id, "false");
	}

	public void ajax(String url, String method, String params, String id, String strict) {
		Map p = new HashMap();
		// A pair without = maps to ""; "a=b=c" gives a -> b. A repeated key keeps its last value.
		// Null params give no pairs.
		for (String pair : params == null ? new String[0] : params.split("&")) {
			String[] kv = pair.split("=");
			p.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		if ("/confirm".equals(url)) {
			dialogParams = p;
			runOnUiThread(new HomeConfirmDialog(this, id));
		} else if ("/settitle".equals(url)) {
			dialogParams = p;
			runOnUiThread(new HomeTitleUpdater(this));
		} else if ("/address".equals(url)) {
			// lat and lon must be present and numeric, or parseDouble throws.
			new JsResponseThread(this, Double.parseDouble((String) p.get("lat")), Double.parseDouble((String) p.get("lon")), id).start();
		} else if ("/showinfo".equals(url) || "/showerror".equals(url)) {
			runOnUiThread(new RefreshRunnable(this, ImageHelper.unescape((String) p.get("msg")), "/showerror".equals(url)));
		} else if ("/downloadblob".equals(url)) {
			// Only the last download's id is kept; an earlier one still waiting is replaced.
			blobCallback = id;
			Intent i = new Intent(this, DownloadBlob.class);
			i.putExtra("blob_url", ImageHelper.unescape((String) p.get("blob_url")));
			i.putExtra("message", ImageHelper.unescape((String) p.get("message")));
			startActivity(i);
		} else if ("/map".equals(url) || "/usermap".equals(url) || "/scoremap".equals(url)) {
			openMap(url, p);
		} else {
			List<String> values = new ArrayList<String>();
			boolean https = false;
			// The https key picks the scheme and is not sent. The rest go as flat name, value
			// pairs, e.g. a=1&b=x gives {a, 1, b, x}, in HashMap order, not the page's.
			for (Object o : p.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if ("https".equals(e.getKey())) {
					https = Boolean.parseBoolean((String) e.getValue());
				} else {
					values.add((String) e.getKey());
					values.add(ImageHelper.unescape((String) e.getValue()));
				}
			}
			// Only strict calls are tracked, so the progress waits just for them.
			if ("true".equals(strict)) {
				pendingRequests.put(id, id);
			}
			// method must not be null; it is sent upper-cased.
			ApiClient.requestAsync(url, method.toUpperCase(), id, https, values.toArray(new String[values.size()]));
		}
	}

	/** The map of a place (mode 1), a player (2) or a leaderboard's scores (4); a toast without maps. */
	private void openMap(String url, Map p) {
		Intent i = new Intent(this, UserMap.class);
		Runnable noMap;
		if ("/map".equals(url)) {
			i.putExtra("mode", 1);
			i.putExtra("latitude", Double.parseDouble((String) p.get("lat")));
			i.putExtra("longitude", Double.parseDouble((String) p.get("lon")));
			noMap = new MapUnavailableToast(this);
		} else if ("/usermap".equals(url)) {
			i.putExtra("mode", 2);
			i.putExtra("user_id", (String) p.get("user_id"));
			noMap = new MapUnavailableToast(this);
		} else {
			i.putExtra("mode", 4);
			i.putExtra("leaderboard_id", (String) p.get("leaderboard_id"));
			noMap = new MapUnavailableToast(this);
		}
		try {
			// Probes for the maps library; without it the toast runs instead of the map.
			Class.forName("com.google.android.maps.MapActivity");
			startActivity(i);
		} catch (ClassNotFoundException e) {
			runOnUiThread(noMap);
		}
	}

	public void onEvent(ApiResponse response) {
		switch (response.type) {
		case 96:
			// Without a tag there is no page call to answer.
			if (response.tag == null) {
				break;
			}
			StringBuffer sb = new StringBuffer("javascript:wigame_response('").append(response.tag).append("',")
					.append(response.status).append(',');
			String data = String.valueOf(response.data);
			// JSON objects and arrays go in raw; failures and other text go quoted with ' escaped.
			// E.g. tag 7, status 200, data {"a":1} give
			// javascript:wigame_response('7',200,{"a":1}).
			if (response.failed || (!data.startsWith("{") && !data.startsWith("["))) {
				sb.append('\'').append(data.replace("'", "\\'")).append('\'');
			} else {
				sb.append(data);
			}
			sb.append(')');
			// Status 300 or more also shows the error, yet the page still gets its answer.
			if (response.status >= 300) {
				runOnUiThread(new HomeErrorHandler(this, response));
			}
			runOnUiThread(new HomeLoadUrlRunner(this, sb));
			// Removing an untracked id does nothing; the progress hides whenever no strict call is
			// left.
			pendingRequests.remove(response.tag);
			if (pendingRequests.isEmpty()) {
				runOnUiThread(new HomeHideProgress(this));
			}
			break;
		case 6:
			if (!response.failed) {
				runOnUiThread(new HomeInitRunner(this));
			}
			break;
		case 19:
			// Only a change to this player refreshes the header.
			if (!response.failed && WiGame.getMyId().equals(response.getParam("user_id"))) {
				runOnUiThread(new HomeUpdateRunner(this));
			}
			break;
		case 43:
			if (!response.failed) {
				shopItems = (List) response.data;
			}
			// The items load even when the fetch failed, with the list held before.
			new ItemLoadThread(this).start();
			break;
		default:
			break;
		}
	}
}
