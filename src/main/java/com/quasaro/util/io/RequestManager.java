package com.quasaro.util.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests on a background thread.
 */
public class RequestManager {

	private static RequestManager instance;
	/**
	 * A cached pool gives each waiting request a thread, so requests run in parallel.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void execute(HttpRequestTask task) {
		executor.execute(task);
	}

	/**
	 * POSTs the app key and the params to the url and hands the answer to the
	 * callback. It can be run again.
	 */
	public static class HttpRequestTask implements Runnable {

		private String url;
		private String appKey;
		private String params;
		private RequestCallback callback;

		/**
		 * context is not kept.
		 */
		public void init(Context context, String url, String appKey,
				String params) {
			this.url = url;
			this.appKey = appKey;
			this.params = params;
		}

		public void setCallback(RequestCallback callback) {
			this.callback = callback;
		}

		public void run() {
			// body stays null on any failure, so the callback still runs and learns of it.
			String body = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// String.valueOf turns a null appKey into "null". params must not be null, or
				// encode throws.
				out.write(("appkey=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8")
						+ "&params=" + URLEncoder.encode(params, "UTF-8"))
						.getBytes("UTF-8"));
				out.close();
				// Any 2xx status counts as success; other statuses leave body null.
				if (conn.getResponseCode() / 100 == 2) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
					in.close();
					body = buf.toString("UTF-8");
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (callback != null) {
					// status is true exactly when a body was read; an empty body still counts.
					callback.onFetch(body != null, body);
				}
			} catch (Throwable t) {
				// a failing callback must not end the thread or the schedule
				t.printStackTrace();
			}
		}
	}
}
