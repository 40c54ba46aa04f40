package com.wiyun.game.core;

import android.webkit.CookieManager;

/**
 * Readies the dashboard pages: cookies on, and the client's config cookies
 * for the pages' domain.
 */
public class Startup {

	public static void prepare() {
		CookieManager cm = CookieManager.getInstance();
		// Cookies must be accepted for the pages to receive these values and to keep their own.
		cm.setAcceptCookie(true);
		// Each cookie names the domain, so requests from the dashboard pages to that domain carry
		// the client's settings.
		cm.setCookie("http://gamesdk.example", "wigame_config_apiserver=/wiapi;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", "wigame_config_platform=android;domain=gamesdk.example");
		cm.setCookie("http://gamesdk.example", "wigame_config_shell=wigame_android;domain=gamesdk.example");
	}
}
