package com.wiyun.game.parser;

/**
 * A primary listener of the EventHub.
 */
public interface ResponseListener {
    /**
     * Clearing response.propagate stops the event from reaching later listeners.
     */
    void onResponse(ApiResponse response);
}
