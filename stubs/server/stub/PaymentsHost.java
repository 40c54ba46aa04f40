/*
 * Stand-in for the payment app's update server (api.payments.example, and
 * this machine's address, which the payment client's mironix_web_address
 * setting can name since that client takes no proxy): the update check
 * answers key=value lines with the address of the app it holds, and that
 * address serves the app's file.
 */
package stub;

public class PaymentsHost implements StubServer.Host {

	public static final String HOST = "api.payments.example";
	private static final String APK = "/download/android/MopayAndroid_1.0.2.apk";

	/** The payment app's file, null when the server has none to offer. */
	public byte[] apk;

	private static PaymentsHost instance;

	/** The address of the update check on this machine. */
	public static String updateCheck(StubServer server) {
		return "http://127.0.0.1:" + server.port() + "/download/android/get/?method=update-check";
	}

	public static synchronized PaymentsHost on(StubServer server) {
		if (instance == null) {
			instance = new PaymentsHost();
			server.addHost(HOST, instance);
			server.addHost("127.0.0.1", instance);
		}
		return instance;
	}

	@Override
	public StubServer.Response handle(StubServer.Request r) {
		if (r.path.equals("/download/android/get/") && "update-check".equals(r.param("method"))) {
			return StubServer.Response.text(200, "text/plain", apk == null ? "STATUS=NO_UPDATE\nVERSION=\n"
					: "STATUS=OK\nVERSION=1.0.2\nUPDATE_PATH=http://" + r.headers.get("host") + APK + "\n");
		}
		if (r.path.equals(APK) && apk != null) {
			return new StubServer.Response(200, "application/vnd.android.package-archive", apk);
		}
		return StubServer.Response.notFound();
	}
}
