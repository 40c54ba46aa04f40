/*
 * Forwards image-download broadcasts to a SendChallenge screen: when the image id is a key in its
 * portraitCache, an ImageReadyTask is posted to that screen's UI thread.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ImageDownloadedReceiver extends BroadcastReceiver {
    final SendChallenge challenge;

    ImageDownloadedReceiver(SendChallenge challenge) {
    	this.challenge = challenge;
    }
    
	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.wiyun.game.IMAGE_DOWNLOADED".equals(intent.getAction())) {
			String id = intent.getStringExtra("image_id");
			if (challenge.portraitCache.containsKey(id)) {
				challenge.runOnUiThread(new ImageReadyTask(this, id));
			}
		}
	}
}
