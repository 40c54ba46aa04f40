package com.quasaro.config;

import org.json.JSONObject;

/**
 * The phone's info, read once per push request.
 */
public class AppConfig {

	/**
	 * Null until AdParamBuilder.build first fills it; it is reused after that.
	 */
	public static JSONObject config;
}
