package com.wiyun.game;

/**
 * Sends one multipart API request.
 */
class ChallengeThread extends Thread {
    private final int type;
    private final String[] params;
    private final boolean first;
    private final String url;
    private final String[] names;
    private final byte[][] values;

    ChallengeThread(String evTag, int addedType, int type, String[] params, boolean first, String url,
            String[] names, byte[][] values) {
        this.type = type;
        this.params = params;
        this.first = first;
        this.url = url;
        this.names = names;
        this.values = values;
    }

    @Override
    public void run() {
        // The whole request runs on this thread, so start() keeps it off the caller's thread.
        // Type, params and the first flag go to ApiClient as given.
        ApiClient.performBlobRequest(first, url, type, names, values, params);
    }
}
