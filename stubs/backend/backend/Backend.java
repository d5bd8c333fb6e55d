/*
 * Stand-in for the app's PHP backend (index.php / api.php on the example hosts, the image host and the
 * weather page): a small HTTP server that the app reaches through the JVM's http.proxyHost/http.proxyPort.
 * State lives in memory. Each area's calls are served by its own *Api class, registered below.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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

	private final HttpServer server;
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

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
	}

	/** Starts a backend on the port (0: a free one). */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(port);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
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
	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("backend on 127.0.0.1:" + b.port());
	}
}
