package com.wiyun.game;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

import stub.GameSdkHost;
import stub.StubServer;
import testing.Await;

/** Starts the game-service client for a game's activity, as the game does, against the stand-in. */
final class Client {

	/**
	 * Only static helpers.
	 */
	private Client() {
	}

	static GameSdkHost start(Application app) throws Exception {
		GameSdkHost sdk = GameSdkHost.on(StubServer.start());
		sdk.reset();
		// A fixed device uuid, committed synchronously so that init reads it.
		app.getSharedPreferences("wigame_device", 0).edit().putString("uuid", "device-1").commit();
		WiGame.appContext = app;
		WiGame.clearLogin();
		WiGame.snsChannels = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WiGame.init(game, "KEY", "SECRET", "1.0", false);
		// Tests begin logged in with the user's info loaded.
		Await.until(() -> WiGame.isLoggedIn() && WiGame.hasUserInfo());
		return sdk;
	}

	/** Keeps a copy of each message the client's handler is sent, then handles it as before. */
	static List<Message> recordMessages() {
		List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
		WiGame.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is needed because the original Message is recycled once handled.
				messages.add(Message.obtain(msg));
				WiGame.processMessage(msg);
			}
		};
		return messages;
	}

	/** The first message what that was recorded, once it is. */
	static Message message(List<Message> messages, int what) {
		Await.until(() -> {
			// Streaming a synchronized list needs its lock held by hand.
			synchronized (messages) {
				return messages.stream().anyMatch(m -> m.what == what);
			}
		});
		synchronized (messages) {
			return messages.stream().filter(m -> m.what == what).findFirst().get();
		}
	}
}
