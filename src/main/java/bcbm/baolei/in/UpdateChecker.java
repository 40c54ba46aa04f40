package bcbm.baolei.in;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Posts the game's query (and the scores) to the game's server in the
 * background and acts on its answer, a key=value&... string:
 * versionCode and url of the newest version, force=1 when this version must
 * update, score=1 when the server takes the scores, msg to show.
 */
class UpdateChecker implements Runnable {

	static final String SERVER_URL = "http://www.bcgame.example/fruitslot/check";

	/** Where the newest version is downloaded from. */
	static String downloadUrl;

	private final GameActivity activity;
	/** The user asked: show the failure and close the progress dialog. */
	private final boolean userAsked;
	private final ProgressDialog progress;
	/** Offer the newest version. */
	boolean forceUpdate;
	/**
	 * Must be set before checkVersion; it is sent as the form body.
	 */
	String postBody;

	UpdateChecker(GameActivity activity, boolean userAsked) {
		this.activity = activity;
		this.userAsked = userAsked;
		progress = activity.progressDialog;
	}

	void checkVersion() {
		// The post runs off the UI thread; results go back through messageHandler.
		new Thread(this).start();
	}

	public void run() {
		String answer = post();
		// The progress dialog is closed only for a check the user asked for.
		if (userAsked) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (progress != null) {
						progress.dismiss();
					}
				}
			});
		}
		if (answer == null) {
			if (userAsked) {
				// Dialog 7 is shown only when the user asked; a background check fails silently.
				activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(activity.msgWhatUpdate, 7, 0));
			}
			return;
		}
		// Any answer without score=1 turns full scores off.
		activity.gameBody.sendFullScore = "1".equals(GameActivity.substringAfter(answer, "score="));
		String msg = GameActivity.substringAfter(answer, "msg=");
		if (msg != null) {
			try {
				// The message is URL-decoded first; a decoding failure drops the alert.
				activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(activity.msgWhatAlert,
						URLDecoder.decode(msg, "UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String version = GameActivity.substringAfter(answer, "versionCode=");
		String url = GameActivity.substringAfter(answer, "url=");
		// The update is offered only when forceUpdate is set and the server's versionCode is
		// higher. A non-numeric versionCode throws NumberFormatException.
		if (forceUpdate && version != null && url != null && Integer.parseInt(version) > activity.versionCode) {
			try {
				downloadUrl = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				// A url that cannot be decoded is used as sent.
				downloadUrl = url;
			}
			// 6 asks for a required update, 9 for an optional one.
			int dialog = "1".equals(GameActivity.substringAfter(answer, "force=")) ? 6 : 9;
			activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(activity.msgWhatUpdate, dialog, 0));
		}
	}

	/** The server's answer, or null when it can't be reached. */
	private String post() {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no connected network, no request is made and the result counts as no answer.
		if (network == null || !network.isConnected()) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(postBody.getBytes("UTF-8"));
			out.close();
			// Any status but 200 counts as no answer.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// Reads until the end of the stream.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// Timeouts (20 s each) and any I/O error all give null.
			return null;
		}
	}
}
