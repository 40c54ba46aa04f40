/*
 * Forwards each message to WiGame.processMessage, so processing runs on the thread of the looper
 * given at construction.
 */
package com.wiyun.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler
{

    MessageHandler(Looper looper)
    {
        super(looper);
    }

    public final void handleMessage(Message message)
    {
        WiGame.processMessage(message);
    }
}
