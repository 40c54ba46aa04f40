package com.wiyun.game;

/**
 * What a game can ask of the client.
 */
public class WiGameAppClient {

	/** Who handles a click on a player: the client opens the profile, or the game is told. */
	public enum HowToHandleEvent {
		WIGAME_PROCESS, APP_PROCESS
	}
}
