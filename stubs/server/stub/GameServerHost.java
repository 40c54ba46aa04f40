/*
 * Stand-in for the game's own score and update server (www.bcgame.example,
 * the placeholder host UpdateChecker posts to). It keeps the posted scores,
 * asks for the scores with score=1, and offers the version it holds when the
 * posted versionCode is older (force=1 below the oldest version it allows).
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GameServerHost implements StubServer.Host {

	public static final String HOST = "www.bcgame.example";

	/** The newest version and the oldest one still allowed. */
	public int latestVersion = 1, oldestAllowed = 0;
	/** The posts with scores, and the logins, as sent. */
	public final List<Map<String, String>> scores = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static GameServerHost instance;

	public static synchronized GameServerHost on(StubServer server) {
		if (instance == null) {
			instance = new GameServerHost();
			server.addHost(HOST, instance);
		}
		return instance;
	}

	@Override
	public StubServer.Response handle(StubServer.Request r) throws Exception {
		if (r.path.equals("/fruitslot/bcbm.apk")) {
			return new StubServer.Response(200, "application/vnd.android.package-archive", PushAdsHost.apk(latestVersion));
		}
		if (!r.path.equals("/fruitslot/check") || r.param("versionCode") == null) {
			return StubServer.Response.notFound();
		}
		Map<String, String> p = r.params();
		if ("true".equals(p.get("login"))) {
			logins.add(p);
		}
		if (p.containsKey("hold")) {
			scores.add(p);
		}
		StringBuilder answer = new StringBuilder("score=1");
		int version = Integer.parseInt(p.get("versionCode"));
		if (version < latestVersion) {
			answer.append("&versionCode=").append(latestVersion).append("&url=http://").append(HOST)
					.append("/fruitslot/bcbm.apk");
			if (version < oldestAllowed) {
				answer.append("&force=1");
			}
		}
		return StubServer.Response.text(200, "text/plain", answer.toString());
	}
}
