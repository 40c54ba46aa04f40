package com.ralrorix.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one request. States: -1 waiting (set on submit), -2 running, -3 finished or cancelled.
 * onFinished gets the status and the body of the answer, or -1 and null when it could not be
 * had; a cancelled connection is never run.
 */
public class HttpConnection {
    private final HttpRequest request;
    private volatile int state;

    public HttpConnection(HttpRequest request) {
        this.request = request;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void cancel() {
        state = -3;
    }

    public void execute() {
        // A connection cancelled before it ran is skipped, and onFinished is not called.
        if (state == -3) {
            return;
        }
        // A cancel after this point does not stop the request, and onFinished still follows.
        state = -2;
        int status = -1;
        String body = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : request.params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Parameters are sent in insertion order as name=value pairs joined by '&', both
                // UTF-8 encoded; a=1 and b="x y" give "a=1&b=x+y".
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // With doOutput set, HttpURLConnection sends a POST, even when the form is empty.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            status = c.getResponseCode();
            // A status of 400 or more carries its body on the error stream, which may be null;
            // then the body is empty.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) != -1;) {
                bytes.write(buf, 0, n);
            }
            body = bytes.toString("UTF-8");
        } catch (Exception e) {
            status = -1;
            body = null;
        }
        // The state is marked finished before the callback, so getState reads -3 inside
        // onFinished.
        state = -3;
        onFinished(status, body);
    }

    /**
     * This runs on the thread that ran execute and does nothing unless overridden.
     */
    protected void onFinished(int status, String body) {
    }
}
