/*
 * Downloads one content item by id to a file on a daemon thread and reports progress and outcome
 * through the game handler. run() refuses an existing file, creates missing folders, requests
 * /shop/dlc, follows one 302 redirect, and then saveResponse streams the body to disk. Every
 * message carries the same DownloadInfo instance: 1055 for progress, 1053 on success, and 1054
 * with a DownloadResult status on failure.
 */
package com.wiyun.game;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadThread extends Thread {
    /**
     * Sent in every message; its status is set just before each 1053 or 1054 message.
     */
    private DownloadInfo info = new DownloadInfo();
    /**
     * Running count of bytes written, sent as the second int of each progress message.
     */
    private int downloadedBytes;
    /**
     * Set from Content-Length before saving starts, and sent as the first int of each progress
     * message.
     */
    private int totalBytes;

    public DownloadThread(String title, String dlcId, String filePath) {
        info.dlcId = dlcId;
        info.title = title;
        info.filePath = filePath;
        // setDaemon only works before start(), so it is done here.
        setDaemon(true);
    }

    /**
     * Copies the entity into file in 4096-byte chunks and posts a progress message per chunk. It
     * returns true at end of stream and false when the entity has no content or a read or write
     * throws; a throw also deletes the partial file. Example: a 10,000-byte body reads 4096, 4096
     * and 1808 bytes, so four messages report 0, 4096, 8192 and 10,000.
     */
    private boolean saveResponse(HttpResponse response, File file) throws IOException {
        byte[] buffer = new byte[4096];
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        FileOutputStream fos = null;
        if (is != null) {
            try {
                fos = new FileOutputStream(file);
                int count = 0;
                // the first pass writes nothing and only reports the starting progress
                while (count != -1) {
                    fos.write(buffer, 0, count);
                    downloadedBytes += count;
                    Message m = WiGame.getHandler().obtainMessage(1055, totalBytes, downloadedBytes, info);
                    WiGame.getHandler().sendMessage(m);
                    count = is.read(buffer);
                }
                return true;
            } catch (Exception e) {
                file.delete();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        HttpResponse resp = null;
        DefaultHttpClient httpClient = null;
        try {
            File f = new File(info.filePath);
            // An existing file is never overwritten.
            if (f.exists()) {
                info.status = DownloadResult.E_ALREADY_EXISTS;
                Message m = WiGame.getHandler().obtainMessage(1054, info);
                WiGame.getHandler().sendMessage(m);
                return;
            } else if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
                // Reached only when the missing parent folders cannot be created.
                info.status = DownloadResult.E_CANNOT_CREATE;
                Message m = WiGame.getHandler().obtainMessage(1054, info);
                WiGame.getHandler().sendMessage(m);
                return;
            }
            httpClient = ApiClient.createHttpClient();
            // Query parameters are passed as a flat key, value array.
            resp = ApiClient.execute(httpClient, "/shop/dlc", "GET", new String[]{"dlc_id", info.dlcId});
            int statusCode = resp.getStatusLine().getStatusCode();
            // A 302 is followed once, by a GET to its Location on the same client.
            if (statusCode == 302) {
                Header h = resp.getFirstHeader("Location");
                HttpGet get = new HttpGet(h.getValue());
                resp = httpClient.execute(get);
                statusCode = resp.getStatusLine().getStatusCode();
            }
            // Any status below 300 is saved; any other status ends as E_DOWNLOAD_BREAK.
            if (statusCode < 300) {
                // A missing Content-Length gives a null header, and the resulting exception is
                // reported as E_GENERAL.
                totalBytes = ImageHelper.parseDecimal(resp.getFirstHeader("Content-Length").getValue());
                if (saveResponse(resp, f)) {
                    info.status = DownloadResult.E_OK;
                    Message m = WiGame.getHandler().obtainMessage(1053, info);
                    WiGame.getHandler().sendMessage(m);
                } else {
                    info.status = DownloadResult.E_DOWNLOAD_BREAK;
                    Message m = WiGame.getHandler().obtainMessage(1054, info);
                    WiGame.getHandler().sendMessage(m);
                }
            } else {
                info.status = DownloadResult.E_DOWNLOAD_BREAK;
                Message m = WiGame.getHandler().obtainMessage(1054, info);
                WiGame.getHandler().sendMessage(m);
            }
        } catch (Exception e) {
            info.status = DownloadResult.E_GENERAL;
            Message m = WiGame.getHandler().obtainMessage(1054, info);
            WiGame.getHandler().sendMessage(m);
        } finally {
            // Runs after success or failure once the client exists; the early returns above happen
            // before a client is created.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
