/*
 * Stand-in for every outside host the app calls. One server on 127.0.0.1 and a
 * free port, made the system's HTTP and HTTPS proxy: it answers each request
 * by its Host and path, from the state the requests themselves made. An
 * https:// request arrives as CONNECT; the tunnel ends here in TLS with the
 * self-signed certificate in stubs/server.p12 (trusted through stubs/trust.p12).
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

	/** Answers the requests for one host. */
	public interface Host {
		Response handle(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String host;
		public String path;
		public String query;
		public final Map<String, String> headers = new HashMap<String, String>();
		public byte[] body = new byte[0];
		/** Whether it came through a TLS tunnel. */
		public boolean secure;

		/** A query or form parameter, null when absent. */
		public String param(String name) {
			return params().get(name);
		}

		public Map<String, String> params() {
			Map<String, String> map = new LinkedHashMap<String, String>();
			parse(query, map);
			String type = headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, UTF8), map);
			}
			return map;
		}

		private static void parse(String s, Map<String, String> map) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				try {
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					// skip a malformed pair
				}
			}
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query == null ? "" : "?" + query);
		}
	}

	public static class Response {
		public int status;
		public String type;
		public byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response text(int status, String type, String body) {
			return new Response(status, type, body.getBytes(UTF8));
		}

		public static Response json(String body) {
			return text(200, "application/json; charset=utf-8", body);
		}

		public static Response notFound() {
			return text(404, "text/plain", "not found");
		}
	}

	static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;

	private static StubServer instance;

	private final ServerSocket socket;
	private final SSLContext tls;
	private final Map<String, Host> hosts = new HashMap<String, Host>();
	/** Every request answered, oldest first. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	/**
	 * Starts the server once and makes it the system proxy. Each Robolectric sandbox has its own copy
	 * of this class and its own server, so every call makes this one the proxy again.
	 */
	public static synchronized StubServer start() throws Exception {
		if (instance == null) {
			instance = new StubServer();
		}
		String port = String.valueOf(instance.port());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		return instance;
	}

	private StubServer() throws Exception {
		File dir = new File("stubs");
		System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Serves host (and, for a name starting with ".", every host under it). */
	public synchronized void addHost(String host, Host handler) {
		hosts.put(host, handler);
	}

	/** The requests made to host and path so far. */
	public List<Request> requests(String host, String path) {
		List<Request> list = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.host.equals(host) && r.path.equals(path)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private synchronized Host hostFor(String host) {
		Host h = hosts.get(host);
		for (int dot = host.indexOf('.'); h == null && dot >= 0; dot = host.indexOf('.', dot + 1)) {
			h = hosts.get(host.substring(dot));
		}
		return h;
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket conn = s) {
			InputStream in = conn.getInputStream();
			String line = readLine(in);
			if (line == null) {
				return;
			}
			String[] parts = line.split(" ");
			if (parts[0].equals("CONNECT")) {
				String target = parts[1].substring(0, parts[1].lastIndexOf(':'));
				while (!readLine(in).isEmpty()) {
					// skip the CONNECT headers
				}
				OutputStream out = conn.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF8));
				out.flush();
				// Unlike a real proxy, which relays the tunnel bytes to the target, this ends TLS
				// itself with its own certificate and answers as the CONNECT host.
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(conn, target, conn.getPort(), true);
				ssl.setUseClientMode(false);
				try (SSLSocket secure = ssl) {
					InputStream sin = secure.getInputStream();
					String first = readLine(sin);
					if (first != null) {
						exchange(first, sin, secure.getOutputStream(), target);
					}
				}
			} else {
				exchange(line, in, conn.getOutputStream(), null);
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private void exchange(String line, InputStream in, OutputStream out, String tunnelHost) throws IOException {
		String[] parts = line.split(" ");
		Request r = new Request();
		r.method = parts[0];
		r.secure = tunnelHost != null;
		for (String h; !(h = readLine(in)).isEmpty();) {
			int colon = h.indexOf(':');
			r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		URI uri = URI.create(parts[1]);
		String host = uri.getHost() != null ? uri.getHost() : tunnelHost;
		if (host == null) {
			host = r.headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
		}
		r.host = host;
		r.path = uri.getRawPath();
		r.query = uri.getRawQuery();
		String length = r.headers.get("content-length");
		if (length != null) {
			r.body = in.readNBytes(Integer.parseInt(length));
		} else if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0;) {
				buf.write(in.readNBytes(n));
				readLine(in);
			}
			readLine(in);
			r.body = buf.toByteArray();
		}
		requests.add(r);
		Response res;
		Host h = hostFor(host);
		try {
			res = h == null ? Response.notFound() : h.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			res = Response.text(500, "text/plain", String.valueOf(e));
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status).append(" Stand-in\r\n");
		head.append("Content-Type: ").append(res.type).append("\r\n");
		head.append("Content-Length: ").append(res.body.length).append("\r\n");
		for (Map.Entry<String, String> e : res.headers.entrySet()) {
			head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		// Every answer closes the connection, so each connection carries one request, where
		// HTTP/1.1 servers keep it open by default.
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(UTF8));
		if (!r.method.equals("HEAD")) {
			out.write(res.body);
		}
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				buf.write(c);
			}
		}
		return c == -1 && buf.size() == 0 ? null : buf.toString("UTF-8");
	}
}
