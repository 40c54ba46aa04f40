/*
 * Tracks connectivity broadcasts in the shared ProxySettings, updating its connected flag and
 * calling its listener only when the state flips.
 */
package com.wiyun.game.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

final class NetworkReceiver extends BroadcastReceiver {
	final ProxySettings monitor;

	NetworkReceiver(ProxySettings monitor) {
		super();
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkInfo ni = intent.getParcelableExtra("networkInfo");
		// A broadcast without a networkInfo extra counts as disconnected.
		boolean isNetworkConnected = ni != null && ni.isConnected();

		// Repeated broadcasts with an unchanged state notify nobody.
		if (monitor.connected != isNetworkConnected) {
			monitor.connected = isNetworkConnected;
			if (isNetworkConnected) {
				if (monitor.listener != null)
					monitor.listener.onConnected();
			} else {
				if (monitor.listener != null)
					monitor.listener.onDisconnected();
			}
		}
	}
}
