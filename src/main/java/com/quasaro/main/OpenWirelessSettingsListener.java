/*
 * Button listener for the no-network dialog in WebViewActivity.onCreate; it opens the system
 * wireless settings screen and then cancels the dialog.
 */
package com.quasaro.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * open wireless settings
 * 
 * 
 */
final class OpenWirelessSettingsListener implements
		DialogInterface.OnClickListener {

	OpenWirelessSettingsListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The settings screen is started from the activity, so it opens on top of the ad page.
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
		dialog.cancel();
	}

	private WebViewActivity activity;
}
