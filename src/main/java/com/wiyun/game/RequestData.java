package com.wiyun.game;

import com.wiyun.game.parser.ApiResponse;

/**
 * A failed request kept to be sent again: its url, method, status, answer,
 * and for a multipart request the first-upload flag and the file fields.
 */
class RequestData {
    String url;
    String tag;
    int count;
    ApiResponse result;
    boolean success;
    String[] params;
    /**
     * Non-null marks a multipart request, and RetryThread picks its path by it.
     */
    byte[][] blobs;
}
