package com.quasaro.util.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a url into a file and reports its progress.
 */
public class DownloadTask implements Runnable {

	private String url;
	private String filePath;
	private DownloadListener listener;

	public DownloadTask() {
	}

	public void setup(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// -1 when the server sends no length; progress then stays at 0.
			int total = conn.getContentLength();
			File file = new File(filePath);
			// The folders must exist before the file can be opened.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0;
			int percent = -1;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// done * 100L avoids int overflow past about 21 MB. For example, 512 KB of 1 MB
				// gives 50. The cap of 99 keeps 100 from being reported; callBack marks the end.
				int p = total > 0 ? Math.min(99, (int) (done * 100L / total)) : 0;
				// Only changes are reported, so each percent is sent at most once.
				if (p != percent && listener != null) {
					percent = p;
					listener.setProgressBar(p);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			if (listener != null) {
				// Reached only after a complete read; any exception skips callBack.
				listener.callBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
