package com.wiyun.game;

/**
 * Sends one API request.
 */
class ScoreThread extends Thread {
    private final int type;
    private final String[] params;
    private final String url;
    private final String method;
    private final boolean concat;

    /**
     * evTag is not stored; the request goes out without it.
     */
    ScoreThread(String evTag, int type, String[] params, String url, String method, boolean concat) {
        this.type = type;
        this.params = params;
        this.url = url;
        this.method = method;
        this.concat = concat;
    }

    @Override
    public void run() {
        // Blocks this thread, not the caller, for the whole request.
        ApiClient.performApiRequest(url, method, concat, type, params);
    }
}
