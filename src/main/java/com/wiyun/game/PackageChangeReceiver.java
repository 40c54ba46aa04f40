/*
 * Hands each package broadcast to a new daemon PackageRemovedThread, keeping the list search and
 * ApiClient call off onReceive's thread.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Thread t = new PackageRemovedThread(this, intent);
        t.setDaemon(true);
        t.start();
    }
}
