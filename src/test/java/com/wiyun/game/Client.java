package com.wiyun.game;

import android.app.Activity;
import android.app.Application;

import org.robolectric.Robolectric;

import stub.GameSdkHost;
import stub.StubServer;
import testing.Await;

/** Starts the game-service client for a game's activity, as the game does, against the stand-in. */
final class Client {

	private Client() {
	}

	static GameSdkHost start(Application app) throws Exception {
		GameSdkHost sdk = GameSdkHost.on(StubServer.start());
		sdk.reset();
		app.getSharedPreferences("wigame_device", 0).edit().putString("uuid", "device-1").commit();
		WiGame.appContext = app;
		WiGame.clearLogin();
		WiGame.snsChannels = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WiGame.init(game, "KEY", "SECRET", "1.0", false);
		Await.until(() -> WiGame.isLoggedIn() && WiGame.hasUserInfo());
		return sdk;
	}
}
