/*
 * Background body for AsyncIntentReceiver: passes the broadcast intent to Session.handleIntent and
 * discards any Exception it throws, so the thread simply ends.
 */
package com.wiyun.game;

import android.content.Intent;

final class IntentHandlerThread extends Thread {
    final AsyncIntentReceiver receiver;
    private final Intent intent;

    IntentHandlerThread(AsyncIntentReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            Session.handleIntent(intent);
        } catch (Exception e) {
            // ignored
        }
    }
}
