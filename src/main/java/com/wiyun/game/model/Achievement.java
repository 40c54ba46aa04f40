package com.wiyun.game.model;

/**
 * An achievement of the game.
 */
public class Achievement {
	protected String id;
	protected String name;
	protected String description;
	protected String icon;
	protected int point;
	protected boolean completed;
	protected boolean secret;
	protected long completeTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return icon;
	}

	public int getPoint() {
		return point;
	}

	/**
	 * Reads only completed; the unlock time is a separate field and is not checked.
	 */
	public boolean isUnlocked() {
		return completed;
	}

	public boolean isSecret() {
		return secret;
	}

	/**
	 * 0 when it was never set.
	 */
	public long getUnlockTime() {
		return completeTime;
	}
}
