/*
 * Receives calls when network connectivity is gained or lost.
 */
package com.wiyun.game.support;

public interface NetworkListener {
    public void onConnected();

    public void onDisconnected();
}
