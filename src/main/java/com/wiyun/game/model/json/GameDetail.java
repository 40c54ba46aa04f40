package com.wiyun.game.model.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration: its leaderboards, the players it names, and
 * whether it plays online and offline.
 */
public class GameDetail {
	private List<UserProfile> users = new ArrayList<UserProfile>();
	private List<Player> players = new ArrayList<Player>();
	private boolean remoteEnabled;
	private boolean offlineEnabled;

	/**
	 * Returns null when the leaderboards are missing.
	 */
	public static GameDetail fromJson(JSONObject j) {
		// An empty array still gives a detail, with no players.
		JSONArray boards = j.optJSONArray("leaderboards");
		if (boards == null) {
			return null;
		}
		GameDetail d = new GameDetail();
		for (int i = 0; i < boards.length(); i++) {
			// Entries that parse to null are skipped, so players can be shorter than leaderboards.
			Player p = Player.parseLeaderboard(boards.optJSONObject(i));
			if (p != null) {
				d.players.add(p);
			}
		}
		JSONArray users = j.optJSONArray("users");
		// users may be missing, and then no users are added.
		for (int i = 0; users != null && i < users.length(); i++) {
			UserProfile u = UserProfile.fromJson(users.optJSONObject(i));
			if (u != null) {
				d.users.add(u);
			}
		}
		// Both default to enabled when their keys are missing.
		d.remoteEnabled = j.optBoolean("remote_enabled", true);
		d.offlineEnabled = j.optBoolean("offline_enabled", true);
		return d;
	}

	public List<UserProfile> getUsers() {
		return users;
	}

	public List<Player> getPlayers() {
		return players;
	}

	public boolean isRemoteEnabled() {
		return remoteEnabled;
	}

	public boolean isOfflineEnabled() {
		return offlineEnabled;
	}
}
