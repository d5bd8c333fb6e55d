/*
 * Stand-in for the app's PHP backend (index.php / api.php on the example hosts, the image host and the
 * weather page): a small HTTP and HTTPS server that the app reaches through the JVM's http.proxyHost/Port and
 * https.proxyHost/Port (one port: plain requests and CONNECT tunnels). HTTPS uses a key and self-signed
 * certificate for the example hosts that the JDK's keytool makes once per JVM; clients trust it through
 * trustingContext() or the trust store that main prints. State lives in memory. Each area's calls are served by
 * its own *Api class, registered below.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {

	/** One call: c/a from the query (or the path for non-PHP pages), every query and form field. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new TreeMap<>();
		/** Uploaded file of a multipart form, if any. */
		public byte[] fileBytes;

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** A route answers with a JSONObject, JSONArray, String or byte[] (served as an image). */
	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** The example hosts the app calls; the certificate names each. */
	private static final String HOSTS = "api.example,api.remind.example,img.example,jzxx.example,m.api.example,"
			+ "m.app-server.example,m.app.example,m.backend.example,m.contacts.example,m.example,"
			+ "m.locus-api.example,m.service-host.example,m.service.example,server.example";
	private static final char[] PASS = "backend".toCharArray();
	private static File keyFile;

	/** The port the clients use as their proxy: plain requests go on to server, CONNECT tunnels to tls. */
	private final ServerSocket proxy;
	private final HttpServer server;
	private final HttpsServer tls;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(100);

	/** Users by mobile: the fields the login reply's "record" carries, plus what the other areas add. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	/** Files stored by uploads, served back at their path (e.g. /jzxx2/upload/avatar/13800000000.jpg). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();

	public final UserApi userApi = new UserApi(this);
	public final AccountApi accountApi = new AccountApi(this);
	public final ContactApi contactApi = new ContactApi(this);
	public final RemindApi remindApi = new RemindApi(this);
	public final HealthApi healthApi = new HealthApi(this);
	public final LocationApi locationApi = new LocationApi(this);
	public final FriendApi friendApi = new FriendApi(this);
	public final WeatherApi weatherApi = new WeatherApi(this);

	private Backend(int port) throws Exception {
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys(), PASS);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
		tls.createContext("/", this::serve);
	}

	/** Starts a backend on the port (0: a free one). */
	public static Backend start(int port) throws Exception {
		Backend b = new Backend(port);
		b.server.start();
		b.tls.start();
		daemon(b::accept);
		return b;
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
		tls.stop(0);
	}

	/** Points this JVM's HTTP and HTTPS at this backend (proxy properties) and trusts its certificate. */
	public void useAsProxy() throws Exception {
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(trustingContext().getSocketFactory());
	}

	/** The key store (PKCS12) with the stand-in's key and certificate, made by keytool on first use. */
	static synchronized KeyStore keys() throws Exception {
		if (keyFile == null) {
			File f = File.createTempFile("backend", ".p12");
			f.delete();
			f.deleteOnExit();
			String pass = new String(PASS);
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass,
					"-alias", "backend", "-keyalg", "EC", "-validity", "30", "-dname", "CN=backend stand-in",
					"-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:")).redirectErrorStream(true).start();
			String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool: " + out);
			}
			keyFile = f;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			ks.load(in, PASS);
		}
		return ks;
	}

	/** A TLS context that trusts the stand-in's certificate (for HttpsURLConnection.setDefaultSSLSocketFactory). */
	public static SSLContext trustingContext() throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("backend", keys().getCertificate("backend"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept() {
		while (true) {
			try {
				Socket s = proxy.accept();
				daemon(() -> relay(s));
			} catch (IOException e) {
				return; // stopped
			}
		}
	}

	/**
	 * One proxy connection: a CONNECT opens a tunnel to the HTTPS server; any other request (absolute URI) goes
	 * byte for byte to the plain server, the request line included.
	 */
	private void relay(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1 && b != '\n'; ) {
				line.write(b);
			}
			line.write('\n');
			boolean connect = line.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			if (connect) {
				// the CONNECT's headers end with an empty line
				for (int b, n = 1; n < 2 && (b = in.read()) != -1; ) {
					n = b == '\n' ? n + 1 : b == '\r' ? n : 0;
				}
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			int to = (connect ? tls.getAddress() : server.getAddress()).getPort();
			try (Socket up = new Socket(InetAddress.getLoopbackAddress(), to)) {
				if (!connect) {
					up.getOutputStream().write(line.toByteArray());
				}
				Thread back = daemon(() -> {
					try {
						up.getInputStream().transferTo(c.getOutputStream());
						c.shutdownOutput();
					} catch (IOException e) {
						// either side closed
					}
				});
				in.transferTo(up.getOutputStream());
				up.shutdownOutput();
				back.join();
			}
		} catch (Exception e) {
			// either side closed
		}
	}

	/** Routes "Controller.action" of index.php, "api.action" of api.php, or a path prefix such as "/data/cityinfo/". */
	public void route(String key, Route route) {
		routes.put(key, route);
	}

	public int nextId() {
		return ids.incrementAndGet();
	}

	public JSONObject user(String mobile) {
		return users.get(mobile);
	}

	/** The user with this user_id, or null. */
	JSONObject userById(String userId) {
		for (JSONObject u : users.values()) {
			if (u.optString("user_id").equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** "y" when the user lets others see its positions (is_tracked "1", or "y"), "n" when not, "" for no user. */
	static String tracked(JSONObject user) {
		String t = user == null ? null : user.optString("is_tracked");
		return t == null ? "" : t.equals("0") || t.equals("n") ? "n" : "y";
	}

	/** Removes the item whose idField is id from items; false when there is none. */
	static boolean remove(JSONArray items, String idField, String id) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(idField).equals(id)) {
				items.remove(i);
				return true;
			}
		}
		return false;
	}

	public static JSONObject reply(int status, String info) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", status);
			o.put("info", info);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		int code = 200;
		try {
			URI uri = ex.getRequestURI();
			Request req = new Request(uri.getRawPath());
			parse(uri.getRawQuery(), req.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type, req);
			} else if (body.length > 0) {
				parse(new String(body, StandardCharsets.UTF_8), req.params);
			}
			Route route = find(req);
			out = route == null ? null : route.handle(req);
			if (out == null) {
				code = 404;
				out = "<html><body>404 Not Found</body></html>";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e);
		}
		byte[] bytes = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
				: out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private Route find(Request req) {
		if (req.path.endsWith("/index.php")) {
			return routes.get(req.get("c") + "." + req.get("a"));
		}
		if (req.path.endsWith("/api.php")) {
			return routes.get("api." + req.get("a"));
		}
		for (Map.Entry<String, Route> e : routes.entrySet()) {
			if (e.getKey().startsWith("/") && req.path.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		byte[] file = files.get(req.path);
		return file == null ? null : r -> file;
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toByteArray();
	}

	public static JSONArray array(Iterable<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.put(o);
		}
		return a;
	}

	/** java -cp ... backend.Backend [port]: serves until killed. */
	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("backend on 127.0.0.1:" + b.port() + "; clients trust it with -Djavax.net.ssl.trustStore="
				+ keyFile + " -Djavax.net.ssl.trustStorePassword=" + new String(PASS));
	}
}
