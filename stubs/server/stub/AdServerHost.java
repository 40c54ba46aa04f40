/*
 * Stand-in for the ad server of the offer wall and the push ads
 * (adserver.example): /gw/ads.action lists the offers it holds, keeps the
 * status reports and the click reports it is sent; other paths serve the
 * icons and apps it holds.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServerHost implements StubServer.Host {

	public static final String HOST = "adserver.example";

	/** The offers: id, title, packageName, url, status. */
	public final List<JSONObject> offers = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The files served by path: icons, pictures, apps. */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** The status reports and the click reports received, as their parameters. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** While true the server answers 503, as when it is down. */
	public volatile boolean down;

	private static AdServerHost instance;

	public static synchronized AdServerHost on(StubServer server) {
		if (instance == null) {
			instance = new AdServerHost();
			server.addHost(HOST, instance);
		}
		return instance;
	}

	public void reset() {
		offers.clear();
		files.clear();
		reports.clear();
		clicks.clear();
		down = false;
	}

	@Override
	public StubServer.Response handle(StubServer.Request r) throws Exception {
		if (down) {
			return StubServer.Response.text(503, "text/plain", "unavailable");
		}
		if (!r.path.equals("/gw/ads.action")) {
			byte[] file = files.get(r.path);
			return file == null ? StubServer.Response.notFound() : new StubServer.Response(200, "application/octet-stream", file);
		}
		Map<String, String> p = r.params();
		switch (p.getOrDefault("method", "")) {
		case "list":
			synchronized (offers) {
				return StubServer.Response.json(new JSONObject().put("offers", new JSONArray(offers)).toString());
			}
		case "report":
			reports.add(p);
			synchronized (offers) {
				for (JSONObject o : offers) {
					if (o.getString("id").equals(p.get("offerId"))) {
						o.put("status", Integer.parseInt(p.get("status")));
					}
				}
			}
			return StubServer.Response.json("{}");
		case "click":
			clicks.add(p);
			return StubServer.Response.json("{}");
		default:
			return StubServer.Response.text(400, "text/plain", "unknown method");
		}
	}
}
