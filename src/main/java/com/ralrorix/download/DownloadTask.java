package com.ralrorix.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file. Progress is reported after each chunk when the length is known;
 * the end is state 4 (done) or 5 (failed, and the partial file is removed).
 */
public class DownloadTask {
    private final String url;
    private final File file;
    private Object tag;
    private int downloadedSize;
    private int totalSize;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public File getFile() {
        return file;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /** Downloads on the calling thread. */
    public void run(DownloadListener listener) {
        // Any failure, from a bad URL to a broken read, ends in state 5 with the partial file
        // removed; the listener never gets the exception.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // Any status of 300 or more fails the download, so an error page is never saved as the
            // file.
            if (c.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + c.getResponseCode());
            }
            // This is -1 when the server sends no length, and then no progress is reported.
            totalSize = c.getContentLength();
            // This makes the folders the file lies in; the output stream creates the file itself.
            file.getParentFile().mkdirs();
            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1;) {
                    out.write(buf, 0, n);
                    downloadedSize += n;
                    if (totalSize > 0) {
                        listener.onProgress(this, downloadedSize);
                    }
                }
            } finally {
                // The streams are closed even when reading fails, before the catch deletes the
                // partial file.
                out.close();
                in.close();
            }
        } catch (Exception e) {
            file.delete();
            listener.onStateChanged(this, 5);
            return;
        }
        listener.onStateChanged(this, 4);
    }
}
