/*
 * Delivers ad notifications for PushAdsManager. A message with what 1 must carry an AdModel in
 * obj, which is passed with arg1 and the manager's context to sendNotification; other codes are
 * dropped.
 */
package com.quasaro.main;

import android.os.Handler;
import android.os.Message;

import com.quasaro.model.AdModel;

/**
 * @class: com.quasaro.main.PushAdsNotifyHandler.java
 * @description: PushAds notify handler,for push AD to notification.
 */
final class PushAdsNotifyHandler extends Handler {

	PushAdsNotifyHandler(PushAdsManager pushAdsManager) {
		this.manager = pushAdsManager;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			AdModel adInfo = (AdModel) message.obj;
			// push AD.
			manager.sendNotification(manager.context, adInfo, message.arg1);
			break;
		default:
			break;
		}
	}
	
	private PushAdsManager manager;
	
}
