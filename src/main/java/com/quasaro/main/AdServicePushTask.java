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

	AdServicePushTask(AdService AdService, AdModel adInfo) {
		this.service = AdService;
		this.adInfo = adInfo;
	}

	@Override
	public final void run() {
		// get push information
		int already_push_num = NumberUtil.parseInt(
				AdService.getInfo(service, "already_push_num", "0"), 0);
		int pushnum = NumberUtil.parseInt(
				AdService.getInfo(service, "pushnum", String.valueOf(2)), 2);
		// log message is built but not written
		new StringBuilder("\n>>>>> push     ").append(already_push_num)
				.append("  <  ").append(pushnum);
		Logger.getLineInfo();
		if (already_push_num < pushnum && adInfo != null) { // check push count
			// log message is built but not written
			new StringBuilder("\nnotification ").append(adInfo.getId())
					.append("\nnotificaiton time ")
					.append(DateFormatter.format("yyyy-MM-dd HH:mm:ss",
							System.currentTimeMillis()));
			Logger.getLineInfo();
			// push notification
			NotificationUtil.getInstance(service).showNotification(adInfo,
					service.appKey);
			// set already push number
			AdService.saveInfo(service, "already_push_num",
					String.valueOf(++already_push_num));
			if (!service.pushEnabled) { // if AD is not push enabled,close
										// AdService
				service.stopSelf();
			}
		}
	}

	private AdService service;
	private final AdModel adInfo;
}
