/*
 * Shows one ad as a notification while the stored count of pushed ads stays below the stored
 * limit, then raises that count by one. Both values are kept as strings in PushAdsManager's stored
 * info. A missing count reads as 0 and a missing limit as 2. The app key for the notification is
 * read from the same store.
 */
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
		int pushedCount = NumberUtil.parseInt(
				PushAdsManager.getInfo(context, "already_push_num", "0"), 0);
		int pushNum = NumberUtil.parseInt(
				PushAdsManager.getInfo(context, "pushnum", "2"),
				2);
		Logger.log("\n>>>>  push  " + pushedCount + "  <  " + pushNum);
		// Example: with the default limit of 2, runs at counts 0 and 1 push. The third run finds 2
		// < 2 false and does nothing. A null ad never changes the count.
		if (pushedCount < pushNum && adInfo != null) { // check push count
			Logger.log("\nnotification " + adInfo.getId()
					+ "\nnotificaiton time " + DateFormatter.format("yyyy-MM-dd HH:mm:ss",
							System.currentTimeMillis()));
			String appkey = PushAdsManager.getInfo(context, "appkey", "");
			// push notification
			NotificationUtil.getInstance(context).showNotification(adInfo,
					appkey);
			// set already push number
			PushAdsManager.saveInfo(context, "already_push_num",
					String.valueOf(++pushedCount));
		}
	}

	private final Context context;// context
	private final AdModel adInfo;
}
