package com.quasaro.main;

import android.content.Context;

import com.quasaro.model.AdModel;
import com.quasaro.util.date.DateFormatter;
import com.quasaro.util.logger.Logger;
import com.quasaro.util.NumberUtil;
import com.quasaro.util.notification.NotificationUtil;

/**
 * @class: com.quasaro.main.PushAdsPushTask.java
 * @description: push AD to Notification bar Task
 */
final class PushAdsPushTask implements Runnable {

	PushAdsPushTask(Context context, AdModel adInfo) {
		this.context = context;
		this.adInfo = adInfo;
	}

	@Override
	public final void run() {
		// get push information
		int already_push_num = NumberUtil.parseInt(
				PushAdsManager.getInfo(context, "already_push_num", "0"), 0);
		int pushnum = NumberUtil.parseInt(
				PushAdsManager.getInfo(context, "pushnum", String.valueOf(2)),
				2);
		// log message is built but not written
		new StringBuilder("\n>>>>  push  ").append(already_push_num)
				.append("  <  ").append(pushnum);
		Logger.getLineInfo();
		if (already_push_num < pushnum && adInfo != null) { // check push count
			// log message is built but not written
			new StringBuilder("\nnotification ").append(adInfo.getId())
					.append("\nnotificaiton time ")
					.append(DateFormatter.format("yyyy-MM-dd HH:mm:ss",
							System.currentTimeMillis()));
			Logger.getLineInfo();
			String appkey = PushAdsManager.getInfo(context, "appkey", "");
			// push notification
			NotificationUtil.getInstance(context).showNotification(adInfo,
					appkey);
			// set already push number
			PushAdsManager.saveInfo(context, "already_push_num",
					String.valueOf(++already_push_num));
		}
	}

	private final Context context;// context
	private final AdModel adInfo;
}
