/*
 * Routes two broadcasts to AdService. An action equal to the app's package name, as
 * PushAdsManager.receivePushMessage sends, is redirected to the service with its extras intact. A
 * connectivity change restarts the service only when both stored push flags read 0 and an active
 * network is available.
 */
package com.quasaro.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quasaro.util.NumberUtil;
import com.quasaro.util.crypt.CryptUtil;
import com.quasaro.util.file.PrefsStore;
import com.quasaro.util.logger.Logger;

public class AdReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(context.getPackageName())) {
			Logger.log();
			intent.setClass(context, AdService.class);
			context.startService(intent);
		} else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Looked up the same way as AdService.getInfo: the encrypted key indexes the "airpush"
			// preferences and the value is decrypted, so a missing or unparsable entry reads as 0.
			int appIsPush = NumberUtil.parseInt(CryptUtil.decrypt(
					PrefsStore.getString(context, "airpush",
							CryptUtil.encrypt("ispush",
									"12345678", true),
							"0"), "12345678",
					"0"), 0);
			int sdkIsPush = NumberUtil.parseInt(CryptUtil.decrypt(
					PrefsStore.getString(context, "airpush",
							CryptUtil.encrypt("sdkispush",
									"12345678", true),
							"0"), "12345678",
					"0"), 0);
			// Only restart the service on network changes when neither side pushes by itself
			if (appIsPush == 0 && sdkIsPush == 0) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					intent.setClass(context, AdService.class);
					intent.putExtra("changenet", 0);
					context.startService(intent);
				}
			}
		}
	}
}
