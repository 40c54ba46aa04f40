package com.wiyun.game.model;

/**
 * A player of the game service.
 */
public class User {
	/**
	 * The fields are protected, and only four have setters, so the rest are filled only from this
	 * package or a subclass.
	 */
	protected String userId;
	protected String username;
	protected String avatar;
	protected String lastAppName;
	protected String lastAppId;
	protected String email;
	protected String signature;
	/** The points a player bids with. */
	protected int point;
	protected int coins;
	protected int friendsCount;
	protected int appCount;
	/** 1 when online. */
	protected int status;
	protected int pendingFriendCount;
	protected int pendingSharingCount;
	protected int pendingChallengeCount;
	/** Pending challenges of this game. */
	protected int pendingCurrentChallengeCount;
	protected int unreadMessageCount;
	protected int noticeCount;
	protected boolean myFriend;
	protected boolean female;
	protected double lat;
	protected double lon;
	protected long lastSeenTime;
	protected long lastLoginTime;
	protected long registerTime;

	public boolean hasLocation() {
		// A position counts as none if either coordinate is exactly 0, so a point on the equator
		// or the prime meridian counts as none.
		return lat != 0 && lon != 0;
	}

	public String getId() {
		return userId;
	}

	public String getName() {
		return username;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	public String getLastAppName() {
		return lastAppName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Honor is stored in the point field.
	 */
	public int getHonor() {
		return point;
	}

	public int getCoins() {
		return coins;
	}

	public int getStatus() {
		return status;
	}

	public int getFriendCount() {
		return friendsCount;
	}

	public int getAppCount() {
		return appCount;
	}

	public int getPendingFriendCount() {
		return pendingFriendCount;
	}

	public int getPendingSharingCount() {
		return pendingSharingCount;
	}

	public int getPendingChallengeCount() {
		return pendingChallengeCount;
	}

	/**
	 * Reads pendingCurrentChallengeCount, which counts this game's challenges only.
	 */
	public int getAppPendingChallengeCount() {
		return pendingCurrentChallengeCount;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public boolean isFemale() {
		return female;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}
}
