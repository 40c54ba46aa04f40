/*
 * Hands each received broadcast to a new daemon IntentHandlerThread, so Session.handleIntent runs
 * off onReceive's thread.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AsyncIntentReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Thread t = new IntentHandlerThread(this, intent);
        t.setDaemon(true);
        t.start();
    }
}
