/*
 * Handles the answer to a push-ad request for PushAdsManager. A successful, non-null answer is
 * parsed as JSON, stored through saveInfo, and then frontPush sends the ads. A failed request or
 * text that is not JSON stops here with no timer reset, unlike AdServiceFetchCallback.
 */
package com.quasaro.main;

import android.content.Context;

import com.quasaro.util.io.RequestCallback;
import com.quasaro.util.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class: com.quasaro.main.PushAdsFetchCallback.java
 * @description: PushAdsFetchCallback
 */
final class PushAdsFetchCallback implements RequestCallback {

	PushAdsFetchCallback(PushAdsManager pushAdsManager,
			Context context) {
		this.manager = pushAdsManager; 
		this.context = context;
	}

	@Override
	public final void onFetch(boolean status, String content) {
		// be success request ,push ad.
		if (content != null && status) {
			Logger.log("\nall ads  > " + content + "\n");
			JSONObject json;
			try {
				// A parse failure throws here, so neither saveInfo nor frontPush runs.
				json = new JSONObject(content);
				// save push information.
				manager.saveInfo(context, json);
				// push
				manager.frontPush(context); // push ad to Notification
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private PushAdsManager manager;
	private final Context context;// context
}
