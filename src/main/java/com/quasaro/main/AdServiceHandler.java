/*
 * Passes the AdModel in each message's obj, with arg1, to AdService.sendNotification on the
 * handler's thread.
 */
package com.quasaro.main;

import android.os.Handler;
import android.os.Message;

import com.quasaro.model.AdModel;

/**
 * ADService Handler Class,push AD to notification.
 */
final class AdServiceHandler extends Handler {

	AdServiceHandler(AdService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// Senders must put an AdModel in obj, because any other type makes this cast throw.
		AdModel model = (AdModel) message.obj;
		service.sendNotification(model, message.arg1);
	}

	private AdService service;
}
