/*
 * Routes messages to the NoticeSwitcher it was built with: what 1 shows the next message, what 2
 * shows the welcome, and any other code is ignored.
 */
package com.wiyun.game;

import android.os.Handler;
import android.os.Message;

final class ControllerHandler extends Handler {
    final NoticeSwitcher controller;

    ControllerHandler(NoticeSwitcher controller) {
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            controller.showNextMessage();
            break;
        case 2:
            controller.showWelcome();
            break;
        }
    }
}
