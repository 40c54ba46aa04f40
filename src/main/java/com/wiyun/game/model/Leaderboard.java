package com.wiyun.game.model;

/**
 * A leaderboard of the game.
 */
public class Leaderboard {
	protected String id;
	protected String name;
	protected String description;
	protected boolean ascending;
	/** Scores are times, shown as m:s.ms. */
	protected boolean textFormat;
	/** One score a player. */
	protected boolean singleScore;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isAscend() {
		return ascending;
	}

	/**
	 * These getters read fields with other names: isTime reads textFormat and isUnique reads
	 * singleScore.
	 */
	public boolean isTime() {
		return textFormat;
	}

	public boolean isUnique() {
		return singleScore;
	}
}
