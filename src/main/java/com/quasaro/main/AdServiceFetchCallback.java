package com.quasaro.main;

import android.content.Context;

import com.quasaro.util.date.DateFormatter;
import com.quasaro.util.io.RequestCallback;
import com.quasaro.util.logger.Logger;
import com.quasaro.util.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class: com.quasaro.main.AdServiceFetchCallback.java
 * @description: ad service fetch callback
 */
final class AdServiceFetchCallback implements RequestCallback {

	AdServiceFetchCallback(AdService adService, Context context) {
		this.service = adService;
		this.context = context;
	}

	/**
	 * Success needs both status true and non-null content. Only that path returns early; anything
	 * else falls through to reset the timer with the stored "interal" value times 60, so the
	 * default "60" gives 3600.
	 */
	@Override
	public final void onFetch(boolean status, String content) {
		Logger.log("\ngetappinfo >  "
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		Logger.log("\nall ads  >  " + content + "\n");
		// be success request ,push ad.
		if (content != null && status) {
			JSONObject json;
			try {
				json = new JSONObject(content);
				// save push information.
				service.saveInfo(context, json);
				// push
				service.push(); // push ad to Notification
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// request fail, or an answer that is not JSON: start timer
		service.resetPushTime(NumberUtil.parseInt(
				AdService.getInfo(service, "interal", "60"),
				60) * 60);

	}

	private AdService service;
	private final Context context;// context

}
