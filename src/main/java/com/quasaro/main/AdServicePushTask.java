package com.quasaro.main;

import com.quasaro.model.AdModel;
import com.quasaro.util.date.DateFormatter;
import com.quasaro.util.logger.Logger;
import com.quasaro.util.NumberUtil;
import com.quasaro.util.notification.NotificationUtil;

/**
 * @class: com.quasaro.main.AdServicePushTask.java
 * @description: push AD to Notification bar Task
 */
final class AdServicePushTask implements Runnable {

	AdServicePushTask(AdService service, AdModel adInfo) {
		this.service = service;
		this.adInfo = adInfo;
	}

	/**
	 * Shows at most "pushnum" notifications (default 2) across runs: the stored counter is read,
	 * checked, then incremented and saved. With the defaults the third run shows nothing. A null
	 * ad is neither shown nor counted.
	 */
	@Override
	public final void run() {
		// get push information
		int pushedCount = NumberUtil.parseInt(
				AdService.getInfo(service, "already_push_num", "0"), 0);
		int pushNum = NumberUtil.parseInt(
				AdService.getInfo(service, "pushnum", "2"), 2);
		Logger.log("\n>>>>> push     " + pushedCount + "  <  " + pushNum);
		if (pushedCount < pushNum && adInfo != null) { // check push count
			Logger.log("\nnotification " + adInfo.getId()
					+ "\nnotificaiton time " + DateFormatter.format("yyyy-MM-dd HH:mm:ss",
							System.currentTimeMillis()));
			// push notification
			NotificationUtil.getInstance(service).showNotification(adInfo,
					service.appKey);
			// set already push number
			AdService.saveInfo(service, "already_push_num",
					String.valueOf(++pushedCount));
			// The service stops itself only after a notification was actually shown.
			if (!service.pushEnabled) { // if AD is not push enabled,close
										// AdService
				service.stopSelf();
			}
		}
	}

	private AdService service;
	private final AdModel adInfo;
}
