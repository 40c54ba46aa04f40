package com.quasaro.util.ad;

import android.content.Context;

import com.quasaro.config.AppConfig;
import com.quasaro.util.phoneinfo.PhoneInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params of an ad request: the phone's info.
 */
public class AdParamBuilder {

	public static JSONObject build(Context context) throws JSONException {
		if (AppConfig.config == null) {
			// The phone info is read once and cached in AppConfig.
			AppConfig.config = PhoneInfoProvider.getInstance(context).getInfo();
		}
		// A copy, so callers can add keys without changing the cache.
		return new JSONObject(AppConfig.config.toString());
	}

	/** The params of an impression of the ad adId. */
	public static JSONObject build(Context context, String adId) {
		try {
			return build(context).put("adid", adId);
		} catch (JSONException e) {
			// A JSON failure gives an empty object, without the phone info.
			return new JSONObject();
		}
	}
}
