package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.GameSdkHost;
import stub.StubServer;
import testing.Await;
import testing.Screens;

/**
 * Exercises the dashboard screens on a client logged in through Client.start.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private Application app;
	private GameSdkHost sdk;
	private final Screens screens = new Screens();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sdk = Client.start(app);
	}

	@After
	public void tearDown() {
		// The click handling is static, and one test switches it to APP_PROCESS.
		WiGame.userClickHandling = WiGameAppClient.HowToHandleEvent.WIGAME_PROCESS;
		screens.destroyAll();
	}

	private Home home(int tab) {
		return screens.open(Home.class, new Intent(app, Home.class).putExtra("tab", tab));
	}

	private static ShadowWebView web(Home home) {
		return shadowOf(home.webView);
	}

	private static View find(Activity a, String id) {
		return a.findViewById(ResourceLookup.findViewId(id));
	}

	private String text(String name, Object... args) {
		return String.format(ResourceLookup.getString(name), args);
	}

	private Intent challenge() {
		return new Intent(app, SendChallenge.class).putExtra("challenge_definition_id", "c1").putExtra("leaderboard_id", "lb1")
				.putExtra("score", 30).putExtra("message", "Beat me").putExtra("blob", new byte[] { 7 });
	}

	private static Intent bid(int min, int max, int init) {
		return new Intent(RuntimeEnvironment.getApplication(), BidPicker.class).putExtra("min", min).putExtra("max", max)
				.putExtra("init", init);
	}

	@Test
	public void dashboardOpensAtItsTabAndHandsLinksOn() {
		Home home = home(Home.TAB_MESSAGES);
		// TAB_MESSAGES loads the messages page and selects wy_b_tab3.
		assertEquals("http://game.gamesdk.example:80/m/messages", web(home).getLastLoadedUrl());
		assertTrue(find(home, "wy_b_tab3").isSelected());

		WebView view = home.webView;
		// wgapp links are always intercepted and posted as message 1050.
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, "wgapp://shop/open?item=gold&n=2"));
		assertTrue(WiGame.getHandler().hasMessages(1050));

		// Under WIGAME_PROCESS a player link loads in the page. Under APP_PROCESS it is
		// intercepted and posted as 1049.
		assertFalse(view.getWebViewClient().shouldOverrideUrlLoading(view, "http://game.gamesdk.example/m/player?user_id=u9"));
		assertFalse(WiGame.getHandler().hasMessages(1049));
		WiGame.userClickHandling = WiGameAppClient.HowToHandleEvent.APP_PROCESS;
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, "http://game.gamesdk.example/m/player?user_id=u9"));
		assertTrue(WiGame.getHandler().hasMessages(1049));

		find(home, "wy_b_tab2").performClick();
		assertEquals("http://game.gamesdk.example:80/m/friends", web(home).getLastLoadedUrl());
	}

	@Test
	public void bridgeCallsAreAnsweredThroughWigameResponse() throws Exception {
		Home home = home(Home.TAB_CHALLENGES);
		Object bridge = web(home).getJavascriptInterface("wigame");
		// the page reaches the bridge calls, not the screen itself
		assertFalse(bridge instanceof android.app.Activity);
		// with the stand-in out of reach, the page is told so
		int closed;
		// Binding and then closing a free port leaves one that refuses connections.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			Screens.ajax(bridge, "/user/info", "get", "user_id=" + WiGame.getMyId(), "cb0");
			Await.until(() -> web(home).getLastLoadedUrl().startsWith("javascript:wigame_response('cb0',"));
		} finally {
			// The calls below need the stub server reachable again.
			StubServer.start();
		}
		assertEquals("javascript:wigame_response('cb0',501,'" + ResourceLookup.getString("wy_label_connection_problem") + "')",
				web(home).getLastLoadedUrl());

		Screens.ajax(bridge, "/user/info", "get", "user_id=" + WiGame.getMyId(), "cb1");
		Await.until(() -> web(home).getLastLoadedUrl().startsWith("javascript:wigame_response('cb1',200,{"));
		assertTrue(web(home).getLastLoadedUrl().contains("\"user_id\":\"" + WiGame.getMyId() + "\""));

		// The %u escapes are decoded, so the download screen gets "存档".
		Screens.ajax(bridge, "/downloadblob", "get", "blob_url=http%3A%2F%2Fd.gamesdk.example%2Fb1&message=%u5B58%u6863", "cb2");
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(DownloadBlob.class.getName(), download.getComponent().getClassName());
		assertEquals("存档", download.getStringExtra("message"));
		// The downloaded blob answers the pending cb2 call with its text.
		app.sendBroadcast(new Intent("com.wiyun.game.BLOB_DOWNLOADED").putExtra("blob", "level 3".getBytes()));
		// Broadcasts are only delivered once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:wigame_response('cb2',200,'level 3')", web(home).getLastLoadedUrl());
	}

	@Test
	public void dashboardFollowsTheClientsBroadcasts() {
		Home home = home(Home.TAB_CHALLENGES);
		// RELOAD loads the given url. CACHE_CLEARED reloads the current page exactly once.
		app.sendBroadcast(new Intent("com.wiyun.game.RELOAD").putExtra("url", "http://game.gamesdk.example/m/me"));
		app.sendBroadcast(new Intent("com.wiyun.game.CACHE_CLEARED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://game.gamesdk.example/m/me", web(home).getLastLoadedUrl());
		assertEquals(1, web(home).getReloadInvocations());
		assertFalse(home.isFinishing());

		app.sendBroadcast(new Intent("com.wiyun.game.EXIT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());

		Home again = home(Home.TAB_CHALLENGES);
		// RESET also logs the player out.
		app.sendBroadcast(new Intent("com.wiyun.game.RESET"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertFalse(WiGame.isLoggedIn());
	}

	@Test
	public void aForbiddenAnswerSendsThePlayerToSwitchAccount() {
		Home home = home(Home.TAB_CHALLENGES);
		home.ajax("/device/login", "post", "user_id=nobody", "cb1");
		Await.until(home::isFinishing);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SwitchAccount.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void localTabListsKeptScoresAndUnlockedAchievements() {
		// The local tab is opened only after the server has the achievement, so its load sees it.
		WiGame.cacheScore("lb1", 42, null);
		WiGame.unlockAchievement("ach1");
		Await.until(() -> sdk.accounts.get(WiGame.getMyId()).achievements.contains("ach1"));
		Home home = home(Home.TAB_LOCAL);
		Await.until(() -> home.pendingLoads == 0);
		// Slot 0 holds the kept scores and slot 1 the unlocked achievements.
		ListView scores = home.listViews[0];
		ListView achievements = home.listViews[1];
		assertEquals(1, scores.getAdapter().getCount());
		shadowOf(scores).populateItems();
		assertEquals("42", ((TextView) scores.getChildAt(0).findViewById(ResourceLookup.findViewId("wy_tv_name"))).getText().toString());
		assertEquals(1, achievements.getAdapter().getCount());
		assertTrue(shadowOf(achievements).findIndexOfItemContainingText("First win") >= 0);
	}

	@Test
	public void sendsAChallengeWithABetToTheSelectedPlayers() {
		GameSdkHost.Account me = sdk.accounts.get(WiGame.getMyId());
		GameSdkHost.Account ann = sdk.newAccount("Ann", false);
		sdk.newAccount("Ben", false);
		// Only Ann is a friend, so the friends list holds one player.
		me.friends.add(ann.id);
		SendChallenge screen = screens.open(SendChallenge.class, challenge());
		Await.until(() -> screen.bidConfig != null && screen.competitors.size() == 2);
		find(screen, "wy_button2").performClick();
		Await.until(() -> screen.neighbors.size() == 2);
		find(screen, "wy_button3").performClick();
		Await.until(() -> screen.friends.size() == 1);

		find(screen, "wy_b_bet").performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		// The bet limits come from the loaded bid config.
		assertEquals(5, picker.intent.getIntExtra("min", 0));
		assertEquals(50, picker.intent.getIntExtra("max", 0));
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("value", 20));

		ListView list = (ListView) find(screen, "wy_list");
		// The friends tab was opened last, so item 0 is Ann.
		shadowOf(list).performItemClick(0);
		find(screen, "wy_b_submit").performClick();
		Await.until(screen::isFinishing);
		Map<String, String> sent = sdk.challenges.get(0);
		assertEquals(ann.id, sent.get("to_user_ids"));
		assertEquals("20", sent.get("bid_point"));
		assertEquals("30", sent.get("score"));
		assertEquals("c1", sent.get("challenge_definition_id"));
	}

	@Test
	public void aChallengeToNobodyIsNotSent() {
		SendChallenge screen = screens.open(SendChallenge.class, challenge());
		find(screen, "wy_b_submit").performClick();
		// With no player selected, the screen stays open and nothing is sent.
		assertEquals(text("wy_toast_select_players"), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(sdk.challenges.isEmpty());
	}

	@Test
	public void submitsAScoreAndShowsTodaysRank() {
		SubmitScore screen = screens.open(SubmitScore.class, new Intent(app, SubmitScore.class).putExtra("leaderboard_id", "lb1")
				.putExtra("score", 77));
		TextView rank = (TextView) find(screen, "wy_tv_hint");
		// The only score on the board ranks 1.
		Await.until(() -> rank.getText().toString().equals(text("wy_label_your_today_rank_is_x", 1)));
		assertEquals("77", sdk.scores.get(0).get("score"));
		assertEquals(77, ScoreDatabase.getScore("lb1"));
	}

	@Test
	public void aScoreThatCannotBeSentIsCachedOrShownAgainstTheBest() throws Exception {
		ScoreDatabase.saveScore("lb1", 90);
		// Without lb1 the submission is refused and the kept best of 90 is shown.
		sdk.leaderboards.remove(0);
		try {
			SubmitScore refused = screens.open(SubmitScore.class, new Intent(app, SubmitScore.class).putExtra("leaderboard_id", "lb1")
					.putExtra("score", 60));
			TextView best = (TextView) find(refused, "wy_tv_hint");
			Await.until(() -> best.getText().toString().equals(text("wy_label_your_best_score_is_x", "90")));

			// on a time board the best reads as minutes, seconds and milliseconds
			ModelLookup.findPlayer("lb1").setTextFormat(true);
			SubmitScore timed = screens.open(SubmitScore.class, new Intent(app, SubmitScore.class).putExtra("leaderboard_id", "lb1")
					.putExtra("score", 60));
			TextView time = (TextView) find(timed, "wy_tv_hint");
			// 90 read as milliseconds is 0 minutes, 0 seconds and 90 ms.
			Await.until(() -> time.getText().toString().equals(text("wy_label_your_best_score_is_x", "0:00.090")));
		} finally {
			ModelLookup.findPlayer("lb1").setTextFormat(false);
			// Puts lb1 back, since it was removed above.
			sdk.leaderboards.put(new org.json.JSONObject().put("id", "lb1").put("name", "Best score").put("sort_order", true)
					.put("multi_score", false));
		}

		// Logged out, the score is cached as an undone row instead of sent.
		WiGame.clearLogin();
		SubmitScore offline = screens.open(SubmitScore.class, new Intent(app, SubmitScore.class).putExtra("leaderboard_id", "lb1")
				.putExtra("score", 55));
		assertEquals(app.getString(ResourceLookup.findStringId("wy_label_your_score_cached")),
				((TextView) find(offline, "wy_tv_hint")).getText().toString());
		assertTrue(ScoreDatabase.queryUndoneScores().moveToFirst());
	}

	@Test
	public void aTimeFromAnEarlierYearReadsOnA24HourClock() {
		java.util.Calendar afternoon = java.util.Calendar.getInstance();
		// Calendar months count from 0, so 2 here formats as month 3. The 24-hour clock keeps hour
		// 15.
		afternoon.set(2020, 2, 5, 15, 30);
		assertEquals(text("wy_date_format_yyyyMMddHHmm", 2020, 3, 5, 15, 30),
				new com.wiyun.game.support.TimeAgoFormatter(true).format(app, afternoon.getTimeInMillis()));
	}

	@Test
	public void bidPickerReturnsTheBetNoBetOrNothing() {
		// An initial value of 0 shows the minimum, 5.
		BidPicker picker = screens.open(BidPicker.class, bid(5, 50, 0));
		EditText input = (EditText) find(picker, "wy_edit");
		assertEquals("5", input.getText().toString());
		input.setText("20");
		find(picker, "wy_button").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(20, shadowOf(picker).getResultIntent().getIntExtra("value", -1));

		BidPicker none = screens.open(BidPicker.class, bid(5, 50, 10));
		find(none, "wy_button2").performClick();
		// "No bet" returns 0.
		assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("value", -1));

		BidPicker cancelled = screens.open(BidPicker.class, bid(5, 50, 10));
		find(cancelled, "wy_button3").performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Cancel finishes with no result intent.
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	@Test
	public void bidPickerKeepsTheBetWithinItsLimitsAndThePlayersPoints() {
		BidPicker picker = screens.open(BidPicker.class, bid(5, 50, 10));
		EditText input = (EditText) find(picker, "wy_edit");
		input.setText("4");
		find(picker, "wy_button").performClick();
		assertEquals(text("wy_toast_bid_is_less_than_min"), ShadowToast.getTextOfLatestToast());
		input.setText("51");
		find(picker, "wy_button").performClick();
		assertEquals(text("wy_toast_bid_is_larger_than_max"), ShadowToast.getTextOfLatestToast());

		// With max 0, the bound checked here is the player's honor points.
		BidPicker unlimited = screens.open(BidPicker.class, bid(5, 0, 10));
		EditText more = (EditText) find(unlimited, "wy_edit");
		more.setText(String.valueOf(WiGame.getCurrentUser().getHonor() + 1));
		find(unlimited, "wy_button").performClick();
		assertEquals(text("wy_toast_bid_is_larger_than_your_points"), ShadowToast.getTextOfLatestToast());
		// An out-of-range bet only shows a toast and keeps the picker open.
		assertFalse(picker.isFinishing() || unlimited.isFinishing());
	}
}
