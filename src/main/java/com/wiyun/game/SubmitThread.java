package com.wiyun.game;

/**
 * Sends one request whose raw answer goes back to a page (type 96).
 */
class SubmitThread extends Thread {
    private final String url;
    private final String method;
    private final String callbackTag;
    /**
     * Passed through as it is.
     */
    private final boolean secure;
    private final String[] args;

    SubmitThread(String url, String method, String callbackTag, boolean secure, String[] args) {
        this.url = url;
        this.method = method;
        this.callbackTag = callbackTag;
        this.secure = secure;
        this.args = args;
    }

    @Override
    public void run() {
        // Blocks this thread; the page that asked gets the answer by callbackTag.
        ApiClient.performRequest(url, method, callbackTag, secure, args);
    }
}
