package com.wiyun.game.model;

/**
 * A score on a leaderboard.
 */
public class Score {
	protected String id;
	protected String userId;
	protected String username;
	protected String country;
	protected String avatar;
	protected String platform;
	protected String extValue;
	protected int score;
	protected int rank;
	protected int status;
	protected long createTime;
	protected double lat;
	protected double lon;
	protected boolean hasData;
	protected boolean female;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	public int getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * 0 when not set; no separate flag says whether a position is known.
	 */
	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}

	/**
	 * false unless it was set.
	 */
	public boolean isFemale() {
		return female;
	}
}
