package com.wiyun.game.parser;

/**
 * A secondary listener of the EventHub.
 */
public interface EventListener {
    /**
     * Clearing response.propagate stops the event from reaching later listeners.
     */
    void onEvent(ApiResponse response);
}
