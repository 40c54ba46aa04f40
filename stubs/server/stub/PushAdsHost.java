/*
 * Stand-in for the push-ad server (api.pushsdk.example: the ad list and the
 * push settings, the ads' pages and apks) and the ad-impression server
 * (api.adnetwork.example/adcpm, which records what it is sent).
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushAdsHost implements StubServer.Host {

	public static final String HOST = "api.pushsdk.example";

	/** The ads the server offers: id, title, text, package name. */
	public final List<JSONObject> ads = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The push settings it sends, as the client reads them. */
	public String start = "00:00", end = "24:00", pushnum = "2", firsttime = "60", interval = "60",
			background = "0", front = "0";
	/** The ad ids of the impressions received. */
	public final List<String> impressions = Collections.synchronizedList(new ArrayList<String>());

	/** Serves both hosts on the server, once. */
	public static synchronized PushAdsHost on(StubServer server) {
		if (instance == null) {
			instance = new PushAdsHost();
			try {
				instance.addAd(1, "水果大亨", "免费下载，马上开玩", "com.example.fruittycoon");
				instance.addAd(2, "赛车王", "全新赛道等你挑战", "com.example.racingking");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			server.addHost(HOST, instance);
			server.addHost("api.adnetwork.example", instance);
		}
		return instance;
	}

	private static PushAdsHost instance;

	public JSONObject addAd(int id, String title, String text, String packageName) throws Exception {
		JSONObject ad = new JSONObject().put("id", id).put("title", title).put("text", text)
				.put("packagename", packageName).put("url", "http://" + HOST + "/ad/" + id + ".html");
		ads.add(ad);
		return ad;
	}

	/** The apk bytes of the ad id. */
	public static byte[] apk(int id) {
		byte[] b = new byte[20000];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + id);
		}
		return b;
	}

	@Override
	public StubServer.Response handle(StubServer.Request r) throws Exception {
		if (r.host.equals("api.adnetwork.example") && r.path.equals("/adcpm")) {
			impressions.add(new JSONObject(r.param("params")).optString("adid"));
			return StubServer.Response.json("{\"result\":\"ok\"}");
		}
		if (r.path.equals("/init") && r.param("appkey") != null) {
			JSONArray list = new JSONArray();
			synchronized (ads) {
				for (JSONObject ad : ads) {
					list.put(ad);
				}
			}
			return StubServer.Response.json(new JSONObject().put("ads", list)
					.put("pushsectiondate", new JSONArray().put(start).put(end)).put("pushnum", pushnum)
					.put("firsttime", firsttime).put("pushinterval", interval).put("pushbackground", background)
					.put("pushfront", front).toString());
		}
		if (r.path.startsWith("/ad/")) {
			int id = Integer.parseInt(r.path.replaceAll("\\D", ""));
			synchronized (ads) {
				for (JSONObject ad : ads) {
					if (ad.getInt("id") == id) {
						String apk = "http://" + HOST + "/apk/" + id + ".apk";
						return StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body><h1>"
								+ ad.getString("title") + "</h1><a href=\"javascript:android.downloadApk(" + id
								+ ",'" + ad.getString("title") + "','" + ad.getString("packagename") + "','" + apk
								+ "')\">download</a> <a href=\"javascript:android.closeWindow()\">close</a></body></html>");
					}
				}
			}
		}
		if (r.path.startsWith("/apk/")) {
			return new StubServer.Response(200, "application/vnd.android.package-archive",
					apk(Integer.parseInt(r.path.replaceAll("\\D", ""))));
		}
		return StubServer.Response.notFound();
	}
}
