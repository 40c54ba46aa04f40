/*
 * Downloads one score's blob on a daemon thread and reports the outcome to WiGame's handler. run()
 * sends a GET to /score/blob with the score id and call id. It streams any response under status
 * 300 into the fixed file wy_tmp_blob in the app cache directory through saveResponse, then posts
 * message 1031 with that file's absolute path. Every other outcome goes through notifyFailure,
 * which posts 1032: no context, a status of 300 or more, a failed save or any exception. Both
 * messages carry the call id and score id in an ApiResponse.
 */
package com.wiyun.game;

import android.content.Context;
import android.os.Message;

import com.wiyun.game.parser.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

public class BlobDownloader extends Thread {
    private String scoreId;
    private long callId;

    public BlobDownloader(String scoreId, long callId) {
        this.scoreId = scoreId;
        this.callId = callId;

        // Daemon status lets the process exit without waiting for a download that is still in
        // progress.
        setDaemon(true);
    }

    private void notifyFailure() {
        // With no handler registered, the failure is dropped without any notice.
        if (WiGame.getHandler() != null) {
            final ApiResponse res = new ApiResponse();
            res.callId = callId;
            res.data = scoreId;

            final Message msg = Message
                .obtain(WiGame.getHandler(), 1032, res);
            WiGame.getHandler().sendMessage(msg);
        }
    }

    /**
     * Returns false when the entity has no content stream or when reading or writing throws; a
     * null file still drains the body and returns true.
     */
    private static boolean saveResponse(HttpResponse response, File file) throws IOException {
        final byte[] buf = new byte[4096];
        final InputStream is = response.getEntity().getContent();
        if (is == null) {
            return false;
        }

        FileOutputStream fos = null;

        try {
            if (file != null) {
                // Creates the parent directory chain if needed before opening the file, and
                // opening it truncates any earlier download.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
            }

            int len = 0;

            while ((len = is.read(buf)) != -1) {
                if (fos != null) {
                    fos.write(buf, 0, len);
                }
            }

            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            // Close errors are swallowed so they can't change the result already chosen.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ;
                }
            }
        }
    }

    @Override
    public void run() {
        final Context context = WiGame.getContext();
        if (context == null) {
            notifyFailure();
            return;
        }

        DefaultHttpClient client = null;
        try {
            client = ApiClient.createHttpClient();

            final HttpResponse response = client.execute(ApiClient.buildRequest(
                16, "/score/blob", "GET", true, new String[] {
                    "score_id", scoreId, "call_id", String.valueOf(callId)
                }));
            if (response.getStatusLine().getStatusCode() < 300) {
                File file = new File(context.getCacheDir(), "wy_tmp_blob");
                if (saveResponse(response, file)) {
                    if (WiGame.getHandler() != null) {
                        final ApiResponse res = new ApiResponse();
                        res.callId = callId;
                        res.data = scoreId;
                        res.detail = file.getAbsolutePath();

                        final Message msg = Message.obtain(WiGame.getHandler(),
                            1031, res);
                        WiGame.getHandler().sendMessage(msg);
                    }
                } else {
                    notifyFailure();
                }
            } else {
                notifyFailure();
            }
        } catch (Exception ex) {
            notifyFailure();
        } finally {
            // Shutting down the connection manager on every path releases the client's
            // connections.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
