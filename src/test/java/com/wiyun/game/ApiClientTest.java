package com.wiyun.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.model.json.ChallengeResult;
import com.wiyun.game.model.json.RankedScore;
import com.wiyun.game.model.json.UserProfile;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;
import com.wiyun.game.parser.ResponseParser;
import com.wiyun.game.support.RequestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.GameSdkHost;
import stub.StubServer;
import testing.Await;

/**
 * Drives ApiClient against StubServer and reads each answer back through EventHub, where a
 * secondary listener from setUp collects it into events.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private Application app;
	private StubServer server;
	private GameSdkHost sdk;
	private GameSdkHost.Account ann;
	/**
	 * Synchronized because hub listeners may add here from the hub's thread while the test polls.
	 */
	private final List<ApiResponse> events = Collections.synchronizedList(new ArrayList<ApiResponse>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
		sdk = GameSdkHost.on(server);
		sdk.reset();
		// All three contexts point at one application, so whichever one the client reads resolves
		// the same way.
		WiGame.context = WiGame.appContext = WiGame.fallbackContext = app;
		WiGame.clearLogin();
		// "KEY" and "SECRET" must match the literals that the assertions and expectedSig use.
		DeviceInfo.init(app, "KEY", "SECRET");
		EventHub hub = EventHub.getInstance();
		// EventHub is a singleton shared by every test. Without this, listeners from an earlier
		// test would still fill that test's list.
		hub.clearListeners();
		// The hub is started once per process. WiGame.initialized guards against a second start.
		if (!WiGame.initialized) {
			hub.start();
			WiGame.initialized = true;
		}
		hub.addSecondaryListener(new EventListener() {
			public void onEvent(ApiResponse r) {
				events.add(r);
			}
		});
		// Ann is bound to this device's uuid, and "s-ann" maps to her on the server side, so
		// requests carrying that session key are authorized as her.
		ann = sdk.newAccount("Ann", false);
		sdk.bind(DeviceInfo.getDeviceUuid(), ann.id);
		sdk.sessions.put("s-ann", ann.id);
		WiGame.setSessionKey("s-ann");
	}

	/**
	 * Returns the first answer of that type, so a test must clear events before expecting a second
	 * answer of the same type.
	 */
	private ApiResponse await(int type) {
		Await.until(() -> events.stream().anyMatch(e -> e.type == type));
		return events.stream().filter(e -> e.type == type).findFirst().get();
	}

	private static String md5(String s) {
		return ByteCodec.digestHexOfText(s);
	}

	/** The signature the client gives: method, path, sorted params but sig, and the secret. */
	private static String expectedSig(String method, String path, Map<String, String> params) {
		StringBuilder b = new StringBuilder(method).append(path);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("sig")) {
				b.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return md5(b.append("SECRET").toString());
	}

	/**
	 * Throws if no request to that path has reached the API host.
	 */
	private StubServer.Request last(String path) {
		List<StubServer.Request> list = server.requests(GameSdkHost.API, path);
		return list.get(list.size() - 1);
	}

	@Test
	public void aSignedRequestComesBackParsedToThePrimaryListenersThenTheNewestSecondaryOnesWhilePropagating() {
		List<String> order = Collections.synchronizedList(new ArrayList<String>());
		EventHub hub = EventHub.getInstance();
		// Drops the setUp collector, so only these five listeners run. s3 adds to events itself,
		// which keeps await working.
		hub.clearListeners();
		hub.addPrimaryListener(r -> order.add("p1"));
		hub.addPrimaryListener(r -> order.add("p2"));
		hub.addSecondaryListener(r -> order.add("s1"));
		hub.addSecondaryListener(r -> {
			order.add("s2");
			r.propagate = false;
		});
		hub.addSecondaryListener(r -> {
			order.add("s3");
			events.add(r);
		});

		long call = ApiClient.getUserInfo(ann.id);
		ApiResponse r = await(19);
		// await returns once s3 has run, and s2 runs after it, so wait for all four entries.
		Await.until(() -> order.size() == 4);
		// Primaries run in the order they were added, then secondaries newest first. s2 clears
		// propagate, so s1 never runs.
		assertEquals(Arrays.asList("p1", "p2", "s3", "s2"), order);
		assertFalse(r.failed);
		assertEquals(call, r.callId);
		assertEquals("Ann", ((UserProfile) r.data).getName());

		StubServer.Request sent = last("/user/info");
		Map<String, String> p = sent.params();
		assertEquals("KEY", p.get("app_key"));
		assertEquals("s-ann", p.get("session_key"));
		// Recomputed over the parameters as received, so it covers app_key and session_key too.
		assertEquals(expectedSig("GET", "/user/info", p), p.get("sig"));
	}

	@Test
	public void errorsCarryTheServersMessageOrTheConnectionProblemAndFailedRequestsAreKeptForRetry() {
		// The server has no "nobody", so it answers 404 and its message becomes the data.
		ApiClient.getUserInfo("nobody");
		ApiResponse notFound = await(19);
		assertTrue(notFound.failed);
		assertEquals(404, notFound.status);
		assertEquals("No such player", notFound.data);

		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the connection fail, which gives the fixed 501 text instead of a server
		// message.
		System.setProperty("http.proxyPort", "1");
		try {
			events.clear();
			ApiClient.getBoundUsers();
			ApiResponse offline = await(3);
			assertTrue(offline.failed);
			assertEquals(501, offline.status);
			assertEquals("网络连接有问题，请稍后再试", offline.data);
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		// an expired session: the request is kept and sent again once there is a session
		events.clear();
		// "expired" is not in sdk.sessions, so the server answers 401.
		WiGame.setSessionKey("expired");
		ApiClient.getBestCompetitor("lb1", 10);
		assertEquals(401, await(27).status);
		events.clear();
		WiGame.setSessionKey("s-ann");
		ApiClient.retryUnauthorizedRequests();
		ApiResponse retried = await(27);
		assertFalse(retried.failed);
		// what the client's bookkeeping does once a retried request is answered
		ApiClient.removeFromRetrying(27);
		// The resent request carries the session key current at retry time, not the one it first
		// failed with.
		assertEquals("s-ann", last("/score/range").params().get("session_key"));
	}

	@Test
	public void theLocalStoreKeepsSignedRowsUntilTheyAreDoneAndCountsFailures() throws Exception {
		ScoreDatabase.resetUid();
		ScoreRecord score = new ScoreRecord();
		score.uid = "";
		score.leaderboardId = "lb1";
		score.score = 42;
		score.createTime = 1000;
		score.latitude = 1.5;
		score.blob = new byte[] { 1, 2, 3 };
		ScoreDatabase.saveScoreRecord(score);
		AchievementRecord ach = new AchievementRecord();
		ach.uid = "";
		ach.achId = "ach1";
		ach.updateTime = 2000;
		ScoreDatabase.saveAchievement(ach);

		RequestHelper helper = new RequestHelper();
		// The comparisons below need encryptBytes to give the same bytes the store produced.
		helper.setDeterministic(true);
		try (Cursor c = ScoreDatabase.queryUndoneScores()) {
			assertTrue(c.moveToFirst());
			assertEquals("lb1", c.getString(1));
			assertEquals(42, c.getInt(3));
			// The score row's signature covers
			// leaderboard:score:createTime:latitude:longitude:digest of the blob. Longitude was
			// never set, so it reads 0.0.
			String signed = "lb1:42:1000:1.5:0.0:" + Arrays.toString(ByteCodec.digest(score.blob));
			assertArrayEquals(ImageHelper.encryptBytes(helper, ByteCodec.digest(ImageHelper.stringToUtf8Bytes(signed)), "wiyun.db"),
					c.getBlob(5));
			// Column 0 is the row id and column 7 the fail count, which the next query reads back
			// as 1.
			ScoreDatabase.incrementScoreFailCount(c.getLong(0), c.getInt(7));
		}
		try (Cursor c = ScoreDatabase.queryUndoneScores()) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(7));
			ScoreDatabase.markScoreDone(c.getLong(0));
		}
		try (Cursor c = ScoreDatabase.queryUndoneScores()) {
			assertEquals(0, c.getCount());
		}
		try (Cursor c = ScoreDatabase.queryUndoneAchievements()) {
			assertTrue(c.moveToFirst());
			// An achievement row's signature covers only "achId:updateTime".
			assertArrayEquals(ImageHelper.encryptBytes(helper, ByteCodec.digest(ImageHelper.stringToUtf8Bytes("ach1:2000")),
					"wiyun.db"), c.getBlob(4));
		}
		ChallengeResult result = ChallengeResult.parseFull(new org.json.JSONObject().put("id", "r1").put("user_id", "u1")
				.put("score", 7).put("result", 1));
		ScoreDatabase.saveChallenge(result);
		try (Cursor c = ScoreDatabase.queryPendingChallenges()) {
			assertTrue(c.moveToFirst());
			assertEquals("r1", c.getString(1));
			assertEquals(7, c.getInt(3));
			assertEquals(1, c.getInt(4));
		}
		ScoreDatabase.saveScore("lb1", 50);
		ScoreDatabase.saveScore("lb1", 60);
		// 60 is both the last and the highest of the two saves, so this does not tell those rules
		// apart.
		assertEquals(60, ScoreDatabase.getScore("lb1"));
	}

	@Test
	public void aFormPostIsSignedOverItsSortedFields() throws Exception {
		ApiClient.enableAccountRetrieval("ann@example.com", null, null, md5("secret"));
		assertFalse(await(25).failed);
		Map<String, String> p = last("/user/info").params();
		assertEquals("ann@example.com", p.get("email"));
		assertEquals(expectedSig("POST", "/user/info", p), p.get("sig"));
		// The server keeps the md5 the client sent.
		assertEquals(md5("secret"), ann.passwordMd5);
	}

	@Test
	public void aMultipartPostCarriesTheFileAndIsSignedOverItsTextFieldsOnly() {
		byte[] blob = "saved game".getBytes();
		long call = ApiClient.submitScore("lb1", 120, blob, "x", 0, 0);
		ApiResponse r = await(17);
		assertEquals(1, r.totalCount);
		assertEquals(call, r.callId);
		StubServer.Request sent = last("/score");
		assertArrayEquals(blob, GameSdkHost.file(sent, "blob"));
		// Only the text fields are collected, absent ones skipped, sorted by the TreeMap. The blob
		// part is left out of the signature.
		Map<String, String> fields = new TreeMap<String, String>();
		for (String name : new String[] { "app_key", "device_id", "device_uuid", "country", "language", "session_key",
				"leaderboard_id", "score", "ext_value", "call_id", "sig" }) {
			String value = fieldOf(sent, name);
			if (value != null) {
				fields.put(name, value);
			}
		}
		assertEquals("120", fields.get("score"));
		assertEquals(expectedSig("POST", "/score", fields), fields.get("sig"));
	}

	/**
	 * Returns the text after the blank line up to the next CRLF, or null when absent. Only a part
	 * whose disposition line ends right after the quoted name matches.
	 */
	private static String fieldOf(StubServer.Request r, String name) {
		String body = new String(r.body, java.nio.charset.StandardCharsets.UTF_8);
		int at = body.indexOf("name=\"" + name + "\"\r\n\r\n");
		if (at < 0) {
			return null;
		}
		int start = body.indexOf("\r\n\r\n", at) + 4;
		return body.substring(start, body.indexOf("\r\n", start));
	}

	/**
	 * Status 200 makes the parser treat the body as a success.
	 */
	private static ApiResponse parse(int type, String body) {
		ApiResponse r = new ApiResponse();
		r.type = type;
		r.status = 200;
		ResponseParser.parseResponse(body, r);
		return r;
	}

	@Test
	public void eachParserFamilyReadsItsReplyShape() throws Exception {
		ApiResponse object = parse(19, "{\"user_id\":\"u9\",\"username\":\"Bo\",\"gender\":\"F\"}");
		assertEquals("Bo", ((UserProfile) object.data).getName());
		assertTrue(((UserProfile) object.data).isFemale());

		// The item with an empty id is dropped. The total comes from total_count, not from the
		// number of items.
		ApiResponse ranked = parse(10, "{\"total_count\":7,\"items\":[{\"id\":\"a\",\"user_id\":\"u1\",\"score\":9},"
				+ "{\"id\":\"\",\"user_id\":\"u2\"},{\"id\":\"c\",\"user_id\":\"u3\",\"score\":5}]}");
		assertEquals(7, ranked.totalCount);
		List<?> scores = (List<?>) ranked.data;
		assertEquals(2, scores.size());
		// The second kept item has rank 3, its position in the reply rather than in the kept list.
		assertEquals(3, ((RankedScore) scores.get(1)).getRank());

		ApiResponse bare = parse(28, "[{\"user_id\":\"u1\",\"username\":\"A\"},{\"user_id\":\"u2\",\"username\":\"B\"}]");
		assertEquals(2, ((List<?>) bare.data).size());

		// a reply it cannot read is a failure, not an empty success
		assertTrue(parse(10, "{\"items\":[1]}").failed);

		// a challenge or a result without its game's app_id is dropped
		assertEquals(1, ((List<?>) parse(52, "[{\"id\":\"c1\",\"app_id\":\"a1\"},{\"id\":\"c2\",\"app_id\":\"\"}]").data).size());
		assertTrue(parse(54, "{\"definition_id\":\"d1\",\"id\":\"c1\"}").failed);

		// This type keeps the body as a raw string.
		ApiResponse raw = parse(98, "http://sns.example/auth?x=1");
		assertEquals("http://sns.example/auth?x=1", raw.data);

		ApiResponse error = parse(19, "{\"msg\":\"gone\"}");
		// Parsed again with a non-2xx status, the msg field becomes the data and the answer is
		// marked failed.
		error.status = 410;
		ResponseParser.parseResponse("{\"msg\":\"gone\"}", error);
		assertTrue(error.failed);
		assertEquals("gone", error.data);
	}
}
