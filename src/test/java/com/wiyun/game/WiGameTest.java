package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.support.ProxySettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bcbm.baolei.in.GameActivity;
import stub.GameSdkHost;
import stub.StubServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class WiGameTest {

	private Application app;
	private StubServer server;
	private GameSdkHost sdk;
	private ActivityController<GameActivity> game;
	/**
	 * Synchronized because the hub listener adds to it while Await polls it. Readers stream over a
	 * copy, since iterating a synchronized list is not locked.
	 */
	private final List<ApiResponse> events = Collections.synchronizedList(new ArrayList<ApiResponse>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = StubServer.start();
		sdk = GameSdkHost.on(server);
		// GameSdkHost.on keeps one instance for the whole run, so each test clears its players and
		// then the request log left by earlier tests.
		sdk.reset();
		server.requests.clear();
		// The test that binds an account uses this device id as well.
		app.getSharedPreferences("wigame_device", 0).edit().putString("uuid", "device-1").commit();
		// Set before any activity starts, so the SDK's first calls already see this application.
		WiGame.appContext = app;
		WiGame.clearLogin();
	}

	@After
	public void tearDown() {
		if (game != null) {
			game.pause().stop().destroy();
		}
	}

	private void start() {
		game = Robolectric.buildActivity(GameActivity.class).setup();
		// The listener is added only after login, so the events list holds no startup replies.
		Await.until(() -> WiGame.isLoggedIn() && WiGame.hasUserInfo());
		EventHub.getInstance().addSecondaryListener(r -> events.add(r));
	}

	private int firstIndex(String method, String path) {
		// Iterating a synchronized list needs its lock while server threads append to it.
		synchronized (server.requests) {
			for (int i = 0; i < server.requests.size(); i++) {
				StubServer.Request r = server.requests.get(i);
				if (r.host.equals(GameSdkHost.API) && r.path.equals(path) && r.method.equals(method)) {
					return i;
				}
			}
		}
		// -1 means no API request matched the method and path.
		return -1;
	}

	@Test
	public void theGamesStartRunsConfigBoundUsersGuestLoginUserInfoLabelThenTheHeartbeat() {
		start();
		int config = firstIndex("GET", "/app/config"), bound = firstIndex("GET", "/device/bind"),
				guest = firstIndex("POST", "/device/bind"), login = firstIndex("POST", "/device/login"),
				info = firstIndex("GET", "/user/info");
		// "> 0" is enough because /app/config is expected at some index before /label.
		Await.until(() -> firstIndex("GET", "/label") > 0);
		// Each step waits for the one before it: bound users, then the guest bind, then login,
		// then user info.
		assertTrue(config >= 0 && config < bound && bound < guest && guest < login && login < info);
		StubServer.Request infoRequest = server.requests.get(info);
		assertEquals(WiGame.getSessionKey(), infoRequest.params().get("session_key"));
		GameSdkHost.Account me = sdk.accounts.get(WiGame.getMyId());
		assertTrue(me.guest);
		assertEquals(me.id, sdk.sessions.get(WiGame.getSessionKey()));

		assertEquals(-1, firstIndex("GET", "/ping"));
		// a reply that comes in late pushes the ping back, so quiet time passes until it goes
		Await.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
			return firstIndex("GET", "/ping") > 0;
		});
	}

	@Test
	public void anAccountBoundToTheDeviceIsLoggedInWithoutANewGuest() {
		GameSdkHost.Account ann = sdk.newAccount("Ann", false);
		sdk.bind("device-1", ann.id);
		start();
		assertEquals(ann.id, WiGame.getMyId());
		assertEquals("Ann", WiGame.getCurrentUser().getName());
		assertEquals(-1, firstIndex("POST", "/device/bind"));
	}

	@Test
	public void a401LogsInAgainAndSendsTheRequestAgainAndAFailedLoginAbortsIt() {
		start();
		String session = WiGame.getSessionKey();
		// With no open session the stub answers 401 to the next API call.
		sdk.sessions.clear();
		ApiClient.getBestCompetitor("lb1", 5);
		Await.until(() -> new ArrayList<ApiResponse>(events).stream().anyMatch(e -> e.type == 27));
		ApiResponse retried = new ArrayList<ApiResponse>(events).stream().filter(e -> e.type == 27).findFirst().get();
		assertFalse(retried.failed);
		assertNotEquals(session, WiGame.getSessionKey());
		// Two requests: the one refused with 401 and the retry after the new login.
		assertEquals(2, server.requests(GameSdkHost.API, "/score/range").size());

		events.clear();
		sdk.sessions.clear();
		// With the device binding also gone the stub refuses the new login with 403, so the retry
		// cannot happen.
		sdk.devices.clear();
		ApiClient.getBestCompetitor("lb1", 5);
		Await.until(() -> new ArrayList<ApiResponse>(events).stream().anyMatch(e -> e.type == 27));
		ApiResponse aborted = new ArrayList<ApiResponse>(events).stream().filter(e -> e.type == 27).findFirst().get();
		assertTrue(aborted.failed && aborted.aborted);
		assertFalse(WiGame.isLoggedIn());
	}

	private int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void scoresAndAchievementsKeptOfflineAreSentAfterLoginAndA404DropsTheRow() {
		WiGame.cacheScore("lb1", 77, null);
		// The stub answers 404 for an unknown board. That row must be dropped, not kept for retry.
		WiGame.cacheScore("no-such-board", 5, null);
		WiGame.unlockAchievement("offline-ach");
		// 2 counts both cached scores. The achievement is counted by its own query.
		assertEquals(2, count(ScoreDatabase.queryUndoneScores()));
		start();
		Await.until(() -> count(ScoreDatabase.queryUndoneScores()) == 0 && count(ScoreDatabase.queryUndoneAchievements()) == 0);
		assertEquals(1, sdk.scores.size());
		assertEquals("77", sdk.scores.get(0).get("score"));
		GameSdkHost.Account me = sdk.accounts.get(WiGame.getMyId());
		assertTrue(me.achievements.contains("offline-ach"));
	}

	@Test
	public void aTamperedCachedRowIsDroppedAndTheRowsAfterItAreSent() {
		WiGame.cacheScore("lb1", 77, null);
		ScoreDatabase.resetUid();
		// The row is changed outside ScoreDatabase after it was cached. Only the row cached after
		// it (80) is expected to arrive.
		android.database.sqlite.SQLiteDatabase.openDatabase(app.getFilesDir() + "/wigame_scores.db", null, 0)
				.execSQL("UPDATE scores SET score=999999");
		WiGame.cacheScore("lb1", 80, null);
		WiGame.unlockAchievement("offline-ach");
		start();
		Await.until(() -> count(ScoreDatabase.queryUndoneScores()) == 0 && count(ScoreDatabase.queryUndoneAchievements()) == 0);
		assertEquals(1, sdk.scores.size());
		assertEquals("80", sdk.scores.get(0).get("score"));
		assertTrue(sdk.accounts.get(WiGame.getMyId()).achievements.contains("offline-ach"));
	}

	@Test
	public void aSessionThatEndsDuringTheCachedUploadStillPostsEachRowOnce() throws Exception {
		for (int i = 1; i <= 6; i++) {
			WiGame.cacheScore("lb1", i, null);
		}
		// the session ends when the third row is posted
		AtomicBoolean ended = new AtomicBoolean();
		server.addHost(".gamesdk.example", r -> {
			// compareAndSet ends the session only once. After two accepted scores, the third post
			// gets 401.
			if ("POST".equals(r.method) && "/score".equals(r.path) && sdk.scores.size() == 2 && ended.compareAndSet(false, true)) {
				sdk.sessions.clear();
			}
			return sdk.handle(r);
		});
		try {
			start();
			Await.until(() -> count(ScoreDatabase.queryUndoneScores()) == 0);
		} finally {
			// Puts the plain handler back so later tests do not run through this wrapper.
			server.addHost(".gamesdk.example", sdk);
		}
		assertTrue(ended.get());
		List<String> posted = new ArrayList<String>();
		for (Map<String, String> score : new ArrayList<Map<String, String>>(sdk.scores)) {
			posted.add(score.get("score"));
		}
		// Sorted because the retry may change the posting order. The one-digit strings sort like
		// numbers.
		Collections.sort(posted);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), posted);
		// replies still reach their listeners
		ApiClient.getBestCompetitor("lb1", 5);
		Await.until(() -> new ArrayList<ApiResponse>(events).stream().anyMatch(e -> e.type == 27));
	}

	@Test
	public void anAchievementTheGameUnlocksReachesTheServiceAndIsKeptDone() throws Exception {
		start();
		bcbm.baolei.in.GameBody body = GameActivity.instance.gameBody;
		java.lang.reflect.Method set = body.getClass().getMethod("setAchieve", byte.class);
		set.invoke(body, (byte) 7);
		// The id expected on the server and in the local table after setAchieve(7).
		String code = "ab7259b373bad413";
		Await.until(() -> sdk.accounts.get(WiGame.getMyId()).achievements.contains(code));
		Await.until(() -> {
			try (Cursor c = ScoreDatabase.queryAchievements()) {
				while (c.moveToNext()) {
					// Column 1 holds the id and column 2 the done flag, 1 once the server has it.
					if (code.equals(c.getString(1)) && c.getInt(2) == 1) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void theSystemProxyIsUsedAndWifiIsReadFromTheWifiService() {
		assertTrue(ProxySettings.isProxyEnabled());
		assertEquals("127.0.0.1", ProxySettings.getProxyHost().getHostName());
		// All requests reach the stub server because it is the proxy this test expects.
		assertEquals(server.port(), ProxySettings.getProxyHost().getPort());
		// Wi-Fi counts as connected only once the supplicant state is COMPLETED.
		assertFalse(ProxySettings.isWifiConnected(app));
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		assertTrue(ProxySettings.isWifiConnected(app));
	}

	@Test
	public void theMainThreadMessagesShowTheirToasts() {
		// The context is set directly, since no activity is started here.
		WiGame.context = app;
		WiGame.setMyName("Ann");
		WiGame.setHideWelcomeBackToast(false);
		WiGame.processMessage(Message.obtain(null, 1));
		assertEquals("Ann，欢迎回来", ShadowToast.getTextOfLatestToast());
		WiGame.processMessage(Message.obtain(null, 2));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		ApiResponse ranked = new ApiResponse();
		ranked.totalCount = 3;
		WiGame.processMessage(Message.obtain(null, 7, ranked));
		assertEquals("你今天的排名是第3名", ShadowToast.getTextOfLatestToast());
		WiGame.processMessage(Message.obtain(null, 8));
		assertEquals("成绩已保存，联网后提交", ShadowToast.getTextOfLatestToast());
	}
}
