package com.wiyun.game;

import android.content.Context;

/**
 * The game-service client's entry point.
 */
public class WiGame {

	static Context context;
	static String appKey;
	static String secretKey;
	static String appVersion;
	static boolean sandboxMode;

	public static void init(Context ctx, String appKey, String secretKey, String appVersion, boolean sandboxMode) {
		WiGame.context = ctx;
		WiGame.appKey = appKey;
		WiGame.secretKey = secretKey;
		WiGame.appVersion = appVersion;
		WiGame.sandboxMode = sandboxMode;
	}
}
