package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The answer to a login: the session and the player it belongs to.
 */
public class Game {
	private String sessionKey;
	private String userId;
	private String userName;
	private String avatarUrl;
	private String email;
	private String signature;
	private int honor;
	private int appCount;
	private int friendCount;
	private int coins;
	private boolean female;
	private long lastLoginTime;

	/**
	 * Returns null without a session key or a user id.
	 */
	public static Game fromJson(JSONObject j) {
		Game g = new Game();
		g.sessionKey = j.optString("session_key");
		g.userId = j.optString("user_id");
		// Both are needed. Every field after this defaults to an empty string or 0 when its key is
		// missing.
		if (TextUtils.isEmpty(g.sessionKey) || TextUtils.isEmpty(g.userId)) {
			return null;
		}
		g.userName = j.optString("username");
		g.avatarUrl = j.optString("avatar");
		g.email = j.optString("email");
		g.signature = j.optString("signature");
		// The service sends it as point; here it is honor.
		g.honor = j.optInt("point");
		g.appCount = j.optInt("app_count");
		g.friendCount = j.optInt("friends_count");
		g.coins = j.optInt("coins");
		// Only "F", in either case, means female. A missing or any other value means not female.
		g.female = "F".equalsIgnoreCase(j.optString("gender"));
		g.lastLoginTime = j.optLong("last_login_time");
		return g;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getSignature() {
		return signature;
	}

	public int getHonor() {
		return honor;
	}

	public int getAppCount() {
		return appCount;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public int getCoins() {
		return coins;
	}

	public boolean isFemale() {
		return female;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}
}
