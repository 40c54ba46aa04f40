package com.wiyun.game;

/**
 * Sends a failed request again.
 */
class RetryThread extends Thread {
    private final RequestData data;

    RetryThread(RequestData data) {
        this.data = data;
    }

    @Override
    public void run() {
        // A multipart request is sent again with its file fields; type and params come from the
        // failed answer.
        if (data.blobs != null) {
            ApiClient.performBlobRequest(data.success, data.url, data.result.type, data.params, data.blobs,
                    data.result.params);
        } else {
            // tag goes in as the method, and concat is always true here.
            ApiClient.performApiRequest(data.url, data.tag, true, data.result.type, data.result.params);
        }
    }
}
