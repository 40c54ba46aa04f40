/*
 * Shows a message, a progress bar and a cancel button while a daemon thread built from
 * BlobDownloadTask runs. onCreate reads the "blob_url", "message" and "use_tmp_file" extras, and
 * onPostCreate then starts that thread. createHttpClient builds an HTTP client, and writeResponse
 * copies a response body to memory, to a file, or to both. The cancel button and onDestroy set
 * cancelled and destroyed, and writeResponse checks both between chunks.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wiyun.game.support.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadBlob extends Activity implements View.OnClickListener {

    /**
     * Set in onDestroy and polled by writeResponse, so a copy in progress stops once the activity
     * is gone.
     */
    private boolean destroyed;

    ProgressBar progressBar;
    TextView progressHint;

    String blobUrl;
    String message;
    boolean useTmpFile;

    /**
     * cancelled is set by the cancel button. stopped is set through stopProgressUpdates and makes
     * writeResponse skip counting and progress posts, but the copy goes on.
     */
    boolean cancelled;
    boolean stopped;
    int reserved;
    int downloadedBytes;

    /**
     * Each call builds a new client that uses HTTP/1.0, a UTF-8 content charset and no Expect:
     * 100-continue handshake, with 10000 ms limits for connecting and for socket reads.
     */
    static DefaultHttpClient createHttpClient() {
        final BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);

        final DefaultHttpClient client = new DefaultHttpClient(params);

        // route requests through the proxy host when one applies
        if (!ProxySettings.isConnected() && ProxySettings.isProxyEnabled()) {
            final HttpHost proxy = ProxySettings.getProxyHost();
            if (proxy != null) {
                // HttpClient reads this parameter as the default proxy route, so every request
                // from this client goes through the proxy host.
                client.getParams().setParameter("http.route.default-proxy", proxy);
            }
        }

        return client;
    }

    /**
     * Streams the body in 4096-byte chunks into os and/or toFile; either may be null. It returns
     * true only when the stream reaches its end. It returns false on a null stream, on cancel or
     * destroy, or on any Exception while copying. Anything thrown outside the inner try, such as
     * an IOException from getContent, is rethrown unwrapped.
     */
    final boolean writeResponse(final HttpResponse res, final ByteArrayOutputStream os, final File toFile) {
        try {
            byte[] buf = new byte[4096];
            final InputStream is = res.getEntity().getContent();
            if (is == null) {
                return false;
            }

            FileOutputStream fos = null;
            try {
                if (toFile != null) {
                    if (!toFile.getParentFile().exists()) {
                        toFile.getParentFile().mkdirs();
                    }

                    fos = new FileOutputStream(toFile);
                }

                // byteIndex holds the count from the previous read, so the first pass writes and
                // counts 0 bytes. A read of -1 at the end of the data ends the loop before -1 is
                // used as a length.
                for (int byteIndex = 0; byteIndex != -1;) {
                    if (os != null) {
                        os.write(buf, 0, byteIndex);
                    }
                    if (fos != null) {
                        fos.write(buf, 0, byteIndex);
                    }

                    if (destroyed || cancelled) {
                        return false;
                    }

                    if (!stopped) {
                        downloadedBytes += byteIndex;
                        runOnUiThread(new DownloadProgressUpdater(this));
                    }

                    byteIndex = is.read(buf);
                }

                return true;
            }catch(Exception ex) {
                return false;
            }finally {
                // The file stream is closed on every exit, including the early returns, and close
                // errors are ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    }catch(Exception ex) {}
                }
            }
        }catch(Throwable ex) {
            // sneakyThrow's return type lets this be written as a throw, so the compiler accepts
            // that the method ends here.
            throw sneakyThrow(ex);
        }
    }

    static void stopProgressUpdates(final DownloadBlob blob) {
        blob.stopped = true;
    }

    static void postDownloadResult(final DownloadBlob blob) {
        blob.runOnUiThread(new DownloadFailureNotifier(blob));
    }

    public void onClick(final View view) {
        final int id = view.getId();
        if (id == ResourceLookup.findViewId("wy_b_cancel")) {
            // Setting the flag before finish lets writeResponse stop at its next chunk, before
            // onDestroy runs.
            cancelled = true;

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.findLayoutId("wy_activity_download_blob"));

        final Intent intent = getIntent();
        blobUrl = intent.getStringExtra("blob_url");
        message = intent.getStringExtra("message");
        useTmpFile = intent.getBooleanExtra("use_tmp_file", false);

        progressBar = (ProgressBar) findViewById(ResourceLookup.findViewId("wy_pb_download"));
        progressHint = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_progress_hint"));

        progressHint.setText(message);

        ((Button) findViewById(ResourceLookup.findViewId("wy_b_cancel"))).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The thread is started after onCreate has read the extras and found the views. It is a
        // daemon, so it does not keep the VM from exiting, and it runs at the lowest priority.
        final Thread thread = new BlobDownloadTask(this);
        thread.setDaemon(true);
        thread.setName("Blob Download Thread");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
