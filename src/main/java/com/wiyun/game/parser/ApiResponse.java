package com.wiyun.game.parser;

/**
 * One answer of the game service, or one event: what was asked, how it ended
 * and what came back.
 */
public class ApiResponse {
    /** The request type. */
    public int type;
    /** The HTTP status; 500 and 501 for failures without one. */
    public int status;
    public boolean failed;
    /** The parsed answer, or the error text when failed. */
    public Object data;
    /** A second result: the raw body of type 8, the restore flag of 91, the items signature of 86. */
    public Object extra;
    /** The total of a list, or the rank of a submitted score. */
    public int totalCount;
    public int appPoint;
    /** The request's arguments, name then value. */
    public String[] params;
    public boolean post;
    /** The call id the request method returned. */
    public long callId;
    public boolean aborted;
    public String tag;
    public String detail;
    /** Listeners after this one get the event while it stays true. */
    public boolean propagate = true;

    /** The value of the request argument name, or null. */
    public String getParam(String name) {
        // A null params gives null.
        if (params != null) {
            // Pairs run name then value. Stopping before length - 1 skips a trailing name that has
            // no value.
            for (int i = 0; i < params.length - 1; i += 2) {
                // name must not be null. The first match wins over later duplicates.
                if (name.equals(params[i])) {
                    return params[i + 1];
                }
            }
        }
        return null;
    }
}
