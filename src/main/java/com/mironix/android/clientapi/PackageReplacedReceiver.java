/*
 * Listens for package-replaced broadcasts and re-runs initialize on the client given to the
 * constructor when the replaced package matches the fixed package name checked below.
 */
package com.mironix.android.clientapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for the package replaced message.
 */
final class PackageReplacedReceiver extends BroadcastReceiver {

	final MironixClient client;

	PackageReplacedReceiver(final MironixClient client) {
		this.client = client;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onReceive(final Context context,
			final Intent intent) {
		Log.e(MironixClient.TAG, "package replaced broadcast message received " 
				+ "action: " + intent.getAction() + " data: " + intent.getDataString());
		// This is a substring match, so any package whose data string contains the fixed name also
		// triggers initialize. Other packages are only logged.
		if(intent.getDataString().contains("com.mindmatics.mironix4android")){
			this.client.initialize();
		}
		
	}
}
