/*
 * Stand-in for the game-service servers (*.gamesdk.example): the API
 * (api.gamesdk.example), the dashboard pages (game.gamesdk.example/m/...) and
 * the stats ping (d.gamesdk.example). Its state lives in memory and comes from
 * the requests: an account exists once it is bound, a login opens a session
 * for it, scores rank among those submitted, achievements unlock for the
 * player that sent them, coins are spent only when a player has them. The
 * app's own definitions (leaderboards, achievements, challenge, shop items,
 * SNS sites) are data it holds. It does not check signatures.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameSdkHost implements StubServer.Host {

	public static final String API = "api.gamesdk.example";

	/** A player of the service. */
	public static class Account {
		public String id, name, gender = "M", avatar = "", email, mobile, passwordMd5;
		public int point = 100, coins, pendingChallenges, pendingFriends, unreadMessages, notices;
		public boolean guest;
		public double lat, lon;
		public final List<String> achievements = new ArrayList<String>();
		public final List<String> friends = new ArrayList<String>();
	}

	public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
	/** The accounts bound to each device (by device_uuid). */
	public final Map<String, List<String>> devices = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/** Open sessions: session key to account id. */
	public final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
	/** Scores sent: leaderboard_id, user_id, score, time. */
	public final List<Map<String, String>> scores = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Challenges sent, as their form fields. */
	public final List<Map<String, String>> challenges = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Orders: alias, count, user_id, transaction_id, consumed. */
	public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final Map<String, byte[]> avatars = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** The files the download host serves, by path: screenshots, blobs, DLC files. */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** Saved games by user id and tag, and score blobs by score id. */
	public final Map<String, byte[]> blobs = Collections.synchronizedMap(new HashMap<String, byte[]>());

	/** The app's leaderboards, achievements, challenge, shop items and SNS sites. */
	public final JSONArray leaderboards = new JSONArray();
	public final JSONArray achievementDefinitions = new JSONArray();
	public final Map<String, JSONObject> items = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	public final JSONArray snsSites = new JSONArray();
	public JSONObject challengeDefinition;

	private static GameSdkHost instance;
	private int nextId = 1000;

	public static synchronized GameSdkHost on(StubServer server) throws Exception {
		if (instance == null) {
			instance = new GameSdkHost();
			instance.leaderboards.put(new JSONObject().put("id", "lb1").put("name", "Best score").put("sort_order", true)
					.put("multi_score", false));
			instance.achievementDefinitions.put(new JSONObject().put("id", "ach1").put("name", "First win")
					.put("description", "Win once").put("point", 10));
			instance.items.put("gold", new JSONObject().put("dlc_id", "d1").put("name", "Gold bar").put("coins", 30)
					.put("consumable", true));
			instance.items.put("sword", new JSONObject().put("dlc_id", "d2").put("name", "Sword").put("coins", 50)
					.put("consumable", false));
			instance.snsSites.put(new JSONObject().put("type", "sina").put("name", "Sina").put("auth_method", "oauth"));
			instance.challengeDefinition = new JSONObject().put("id", "c1").put("name", "Beat my score")
					.put("min_point", 5).put("max_point", 50);
			server.addHost(".gamesdk.example", instance);
		}
		return instance;
	}

	/** Forgets every player, session and score. */
	public synchronized void reset() {
		accounts.clear();
		devices.clear();
		sessions.clear();
		scores.clear();
		challenges.clear();
		orders.clear();
		avatars.clear();
		files.clear();
		blobs.clear();
	}

	public synchronized Account newAccount(String name, boolean guest) {
		Account a = new Account();
		a.id = "u" + (nextId++);
		a.name = name;
		a.guest = guest;
		accounts.put(a.id, a);
		return a;
	}

	public void bind(String deviceUuid, String userId) {
		synchronized (devices) {
			List<String> bound = devices.get(deviceUuid);
			if (bound == null) {
				devices.put(deviceUuid, bound = new ArrayList<String>());
			}
			if (!bound.contains(userId)) {
				bound.add(userId);
			}
		}
	}

	static JSONObject profile(Account a) throws Exception {
		return new JSONObject().put("user_id", a.id).put("username", a.name).put("gender", a.gender)
				.put("avatar", a.avatar).put("point", a.point).put("coins", a.coins).put("status", 1)
				.put("email", a.email).put("has_usable_password", a.passwordMd5 != null).put("lat", a.lat).put("lon", a.lon)
				.put("friends_count", a.friends.size()).put("pending_current_challenge_count", a.pendingChallenges)
				.put("pending_friend_count", a.pendingFriends).put("unread_message_count", a.unreadMessages)
				.put("notice_count", a.notices);
	}

	private static StubServer.Response json(Object o) {
		return StubServer.Response.json(o.toString());
	}

	private static StubServer.Response error(int status, String msg) throws Exception {
		return StubServer.Response.text(status, "application/json", new JSONObject().put("msg", msg).toString());
	}

	private static JSONObject list(List<JSONObject> items) throws Exception {
		return new JSONObject().put("total_count", items.size()).put("items", new JSONArray(items));
	}

	@Override
	public StubServer.Response handle(StubServer.Request r) throws Exception {
		if (r.host.startsWith("game.")) {
			return StubServer.Response.text(200, "text/html; charset=utf-8", "<html><head><title>" + r.path
					+ "</title></head><body><a href=\"/m/player?user_id=u1\">player</a></body></html>");
		}
		if (r.host.startsWith("d.")) {
			byte[] file = files.get(r.path);
			if (file != null) {
				return new StubServer.Response(200, "application/octet-stream", file);
			}
			return r.path.startsWith("/was/") ? StubServer.Response.text(200, "text/plain", "ok") : StubServer.Response.notFound();
		}
		Map<String, String> p = params(r);
		String path = r.path;
		String device = p.get("device_uuid");
		Account me = accounts.get(sessions.get(p.get("session_key")));
		String key = r.method + " " + path;
		switch (key) {
		case "GET /app/config":
			return json(new JSONObject().put("leaderboards", leaderboards).put("remote_enabled", true)
					.put("offline_enabled", true));
		case "GET /device/bind": {
			List<JSONObject> bound = new ArrayList<JSONObject>();
			List<String> ids = devices.get(device);
			for (String id : ids == null ? new ArrayList<String>() : new ArrayList<String>(ids)) {
				bound.add(profile(accounts.get(id)));
			}
			return json(list(bound));
		}
		case "POST /device/bind": {
			if (p.containsKey("guest")) {
				Account a = newAccount(p.getOrDefault("username", ""), "true".equals(p.get("guest")));
				if (a.name.isEmpty()) {
					a.name = "Guest" + a.id.substring(1);
				}
				a.gender = p.getOrDefault("gender", "M");
				bind(p.get("unique_id"), a.id);
				return json(new JSONObject().put("user_id", a.id));
			}
			synchronized (accounts) {
				for (Account a : accounts.values()) {
					boolean same = p.get("email") != null ? p.get("email").equals(a.email)
							: p.get("mobile") != null && p.get("mobile").equals(a.mobile);
					if (same && p.getOrDefault("password", "").equals(a.passwordMd5)) {
						bind(device, a.id);
						return json(profile(a));
					}
				}
			}
			return error(404, "No such account or wrong password");
		}
		case "DELETE /device/bind": {
			List<String> ids = devices.get(device);
			if (ids != null) {
				ids.remove(p.get("user_id"));
			}
			return json(new JSONObject());
		}
		case "POST /device/login": {
			Account a = accounts.get(p.get("user_id"));
			List<String> ids = devices.get(device);
			if (a == null || ids == null || !ids.contains(a.id)) {
				return error(403, "This account is not bound to this device");
			}
			String session = "s" + (nextId++);
			sessions.put(session, a.id);
			return json(new JSONObject().put("session_key", session).put("user_id", a.id).put("username", a.name)
					.put("avatar", a.avatar).put("point", a.point).put("coins", a.coins).put("gender", a.gender)
					.put("email", a.email).put("last_login_time", System.currentTimeMillis()));
		}
		case "GET /sns/list":
			return json(new JSONObject().put("items", snsSites));
		case "GET /sns/auth": {
			// the player's account on the SNS site, bound to this device by the authorization
			Account a = null;
			synchronized (accounts) {
				for (Account x : accounts.values()) {
					if (x.name.equals(p.get("type") + " user")) {
						a = x;
					}
				}
			}
			if (a == null) {
				a = newAccount(p.get("type") + " user", false);
			}
			bind(device, a.id);
			return StubServer.Response.text(200, "text/plain", "http://game.gamesdk.example/m/sns/" + p.get("type") + "?login="
					+ p.get("login") + "&user_id=" + a.id);
		}
		default:
			break;
		}
		if (path.equals("/ube")) {
			return json(new JSONObject());
		}
		if (path.startsWith("/avatar/")) {
			byte[] avatar = avatars.get(path.substring(8, path.lastIndexOf('.')));
			return avatar == null ? StubServer.Response.notFound() : new StubServer.Response(200, "image/jpeg", avatar);
		}
		if (me == null) {
			return error(401, "Session expired");
		}
		switch (key) {
		case "GET /user/info": {
			Account a = accounts.get(p.getOrDefault("user_id", me.id));
			return a == null ? error(404, "No such player") : json(profile(a));
		}
		case "POST /user/info":
			if (r.headers.getOrDefault("content-type", "").startsWith("multipart/")) {
				if (file(r, "avatar").length > 64 * 1024) {
					return error(413, "Image too large");
				}
				avatars.put(me.id, file(r, "avatar"));
				me.avatar = "http://" + API + "/avatar/" + me.id + ".jpg";
				return json(new JSONObject().put("avatar", me.avatar));
			}
			if (p.containsKey("portrait")) {
				me.avatar = "http://" + API + "/avatar/" + p.get("portrait") + ".png";
				return json(new JSONObject().put("avatar", me.avatar));
			}
			if (p.containsKey("new_password")) {
				if (me.passwordMd5 != null && !me.passwordMd5.equals(p.get("old_password"))) {
					return error(403, "Wrong password");
				}
				me.email = p.get("email");
				me.mobile = p.get("mobile");
				me.passwordMd5 = p.get("new_password");
			}
			if (p.containsKey("lat")) {
				me.lat = Double.parseDouble(p.get("lat"));
				me.lon = Double.parseDouble(p.get("lon"));
			}
			return json(new JSONObject());
		case "GET /ping":
		case "POST /ube":
			return json(new JSONObject());
		case "GET /label":
			return json(new JSONObject().put("version", "1.0").put("url", ""));
		case "POST /score": {
			Map<String, String> s = new HashMap<String, String>();
			s.put("leaderboard_id", p.get("leaderboard_id"));
			s.put("user_id", me.id);
			s.put("score", p.get("score"));
			s.put("id", "sc" + (nextId++));
			if (!leaderboards.toString().contains("\"" + p.get("leaderboard_id") + "\"")) {
				return error(404, "No such leaderboard");
			}
			scores.add(s);
			if (r.headers.getOrDefault("content-type", "").startsWith("multipart/") && file(r, "blob") != null) {
				blobs.put(s.get("id"), file(r, "blob"));
			}
			return json(new JSONObject().put("rank", rank(p.get("leaderboard_id"), Integer.parseInt(p.get("score")))));
		}
		case "GET /score": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (Map<String, String> s : sortedScores(p.get("leaderboard_id"))) {
				Account a = accounts.get(s.get("user_id"));
				items.add(new JSONObject().put("id", s.get("id")).put("user_id", a.id).put("username", a.name)
						.put("score", Integer.parseInt(s.get("score"))).put("lat", a.lat).put("lon", a.lon)
						.put("rank", items.size() + 1).put("gender", a.gender));
			}
			return json(list(items));
		}
		case "GET /score/range":
		case "GET /user/range":
		case "GET /friends": {
			List<Account> others = new ArrayList<Account>();
			synchronized (accounts) {
				for (Account a : accounts.values()) {
					if (a != me && (!path.equals("/friends") || me.friends.contains(a.id))) {
						others.add(a);
					}
				}
			}
			if (path.equals("/user/range")) {
				// the nearest players first
				double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon"));
				others.sort((a, b) -> Double.compare(Math.hypot(a.lat - lat, a.lon - lon), Math.hypot(b.lat - lat, b.lon - lon)));
			}
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (Account a : others) {
				users.add(profile(a));
			}
			return json(list(users));
		}
		case "POST /achievement":
			if (!me.achievements.contains(p.get("achievement_id"))) {
				me.achievements.add(p.get("achievement_id"));
			}
			return json(new JSONObject());
		case "GET /achievement": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < achievementDefinitions.length(); i++) {
				JSONObject a = new JSONObject(achievementDefinitions.getJSONObject(i).toString());
				list.add(a.put("completed", me.achievements.contains(a.getString("id"))));
			}
			return json(list(list));
		}
		case "GET /score/blob":
			return blob(p.get("score_id"));
		case "POST /savecard":
			blobs.put(me.id + "/" + p.get("tag"), file(r, "blob"));
			return json(new JSONObject());
		case "GET /savecard/blob":
			return blob(me.id + "/" + p.get("tag"));
		case "GET /shop/dlc": {
			// the file is on the download host
			StubServer.Response moved = StubServer.Response.text(302, "text/plain", "");
			moved.headers.put("Location", "http://d.gamesdk.example/dlc/" + p.get("dlc_id"));
			return moved;
		}
		case "GET /challenge/define":
			return json(challengeDefinition);
		case "POST /challenge":
			challenges.add(p);
			return json(new JSONObject());
		case "GET /shop": {
			JSONObject item = items.get(p.get("item_alias"));
			return item == null ? error(404, "No such item") : json(item);
		}
		case "POST /shop/buy": {
			String[] order = p.get("order").split(":");
			JSONObject item = items.get(order[0]);
			if (item == null) {
				return error(404, "No such item");
			}
			if (!item.getBoolean("consumable")) {
				// an item kept for good is not sold twice: the first order is restored
				synchronized (orders) {
					for (Map<String, String> o : orders) {
						if (o.get("user_id").equals(me.id) && o.get("item_alias").equals(order[0])) {
							return json(new JSONObject().put("transaction_id", new JSONArray().put(o.get("transaction_id")))
									.put("restore", true));
						}
					}
				}
			}
			int cost = item.getInt("coins") * Integer.parseInt(order[1]);
			if (me.coins < cost) {
				return error(402, "Not enough coins");
			}
			me.coins -= cost;
			Map<String, String> o = new HashMap<String, String>();
			o.put("item_alias", order[0]);
			o.put("count", order[1]);
			o.put("user_id", me.id);
			o.put("transaction_id", "t" + (nextId++));
			orders.add(o);
			return json(new JSONObject().put("transaction_id", new JSONArray().put(o.get("transaction_id"))).put("restore", false));
		}
		case "GET /shop/restore": {
			// the orders the game has not finished yet
			JSONArray list = new JSONArray();
			synchronized (orders) {
				for (Map<String, String> o : orders) {
					if (o.get("user_id").equals(me.id) && !o.containsKey("finished")) {
						list.put(new JSONObject(o).put("consumable", items.get(o.get("item_alias")).getBoolean("consumable")));
					}
				}
			}
			return json(new JSONObject().put("items", list));
		}
		case "POST /shop/finish":
			synchronized (orders) {
				for (Map<String, String> o : orders) {
					if (o.get("user_id").equals(me.id) && o.get("transaction_id").equals(p.get("transaction_id"))) {
						o.put("finished", "true");
					}
				}
			}
			return json(new JSONObject());
		default:
			return error(404, "Not found: " + key);
		}
	}

	private StubServer.Response blob(String key) throws Exception {
		byte[] blob = blobs.get(key);
		return blob == null ? error(404, "No such blob") : new StubServer.Response(200, "application/octet-stream", blob);
	}

	private List<Map<String, String>> sortedScores(String leaderboardId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (scores) {
			for (Map<String, String> s : scores) {
				if (s.get("leaderboard_id").equals(leaderboardId)) {
					list.add(s);
				}
			}
		}
		list.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
		return list;
	}

	private int rank(String leaderboardId, int score) {
		int rank = 1;
		for (Map<String, String> s : sortedScores(leaderboardId)) {
			if (Integer.parseInt(s.get("score")) > score) {
				rank++;
			}
		}
		return rank;
	}

	/** The request's parameters: query, form, or the text fields of a multipart body. */
	static Map<String, String> params(StubServer.Request r) {
		Map<String, String> p = r.params();
		String type = r.headers.getOrDefault("content-type", "");
		if (type.startsWith("multipart/form-data")) {
			for (Map.Entry<String, byte[]> e : parts(r).entrySet()) {
				if (!e.getKey().startsWith("file:")) {
					p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	/** The bytes of the file field name of a multipart body. */
	public static byte[] file(StubServer.Request r, String name) {
		return parts(r).get("file:" + name);
	}

	private static Map<String, byte[]> parts(StubServer.Request r) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = r.headers.get("content-type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		String b = new String(boundary, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(b))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=)?").matcher(headers);
			if (m.find()) {
				parts.put((m.group(2) != null ? "file:" : "") + m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
