/*
 * Server replacement (stand-in for the school's web server, which can't be had here).
 * A small JDK HTTP server that answers every endpoint the app calls, with real state kept in
 * memory: users and catalogue come from seed.json beside this file, everything the app sends
 * (chats, posts, comments, uploads, passwords...) is stored and read back. Runs reach it through
 * the JVM's http.proxyHost/http.proxyPort, so every http:// host that the app names lands here.
 * Each area registers its endpoints in its own *Api class (see install()).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {

	/** One endpoint: returns a JsonElement (sent as JSON), a String (sent as HTML) or a byte[]. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A request: query and form fields in params, multipart files in files. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, File> files = new LinkedHashMap<>();

		Req(String path) {
			this.path = path;
		}

		public String get(String name) {
			String v = params.get(name);
			if (v == null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
				}
			}
			return v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	private final HttpServer http;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	/** The seed data, changed in place as the app writes. */
	public final JsonObject data;
	/** Where uploaded files are kept; served back under /files/. */
	public final File uploadDir;
	private int nextId = 1000;

	private SchoolServer(int port) throws IOException {
		try (InputStream in = SchoolServer.class.getResourceAsStream("seed.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		uploadDir = Files.createTempDirectory("school-uploads").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		install();
		http.start();
	}

	/** Starts the server on the given port (0 = a free one). */
	public static SchoolServer start(int port) throws IOException {
		return new SchoolServer(port);
	}

	/** Points this JVM's http:// traffic at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void install() {
		LoginApi.install(this);
		MainApi.install(this);
		ChatApi.install(this);
		FriendApi.install(this);
		StudyApi.install(this);
		MoreApi.install(this);
		route("files/", req -> Files.readAllBytes(new File(uploadDir, req.path.substring(req.path.lastIndexOf('/') + 1)).toPath()));
	}

	/** Registers an endpoint by the end of its path, e.g. "login_7_0.ashx" (case-insensitive). */
	public void route(String pathEnd, Handler handler) {
		routes.put(pathEnd.toLowerCase(), handler);
	}

	public synchronized int newId() {
		return ++nextId;
	}

	/** Keeps an uploaded file and returns the URL it is served back under. */
	public String keep(File file, String name) throws IOException {
		String stored = newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.copy(file.toPath(), new File(uploadDir, stored).toPath());
		return "http://api.learning-service.example/api/files/" + stored;
	}

	/** The user whose Key the request carries ("Key" or "key"), or null. */
	public JsonObject userByKey(Req req) {
		String key = req.get("Key");
		if (key == null) return null;
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonObject o = u.getAsJsonObject();
			if (o.has("Key") && key.equals(o.get("Key").getAsString())) return o;
		}
		return null;
	}

	/** The reply's ErrorInfo when the request's Key is unknown. */
	public static final String NOT_LOGGED_IN = "Please log in again";

	/** The object of the array whose "Id" is id, or null. */
	public static JsonObject byId(JsonArray array, int id) {
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** The time stamp the replies carry. */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	public JsonArray array(String name) {
		if (!data.has(name)) data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** The envelope for a success: ResultCode 1 and Result. */
	public static JsonObject ok(JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("ResultCode", 1);
		o.addProperty("ErrorInfo", "");
		if (result != null) o.add("Result", result);
		return o;
	}

	/** The envelope for an error: ResultCode 0 and ErrorInfo. */
	public static JsonObject error(String info) {
		JsonObject o = new JsonObject();
		o.addProperty("ResultCode", 0);
		o.addProperty("ErrorInfo", info);
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Req req = new Req(path);
		try {
			query(ex.getRequestURI().getRawQuery(), req.params);
			readBody(ex, req);
			Handler handler = null;
			String lower = path.toLowerCase();
			for (Map.Entry<String, Handler> e : routes.entrySet()) {
				if (lower.endsWith(e.getKey()) || (e.getKey().endsWith("/") && lower.contains("/" + e.getKey()))) {
					handler = e.getValue();
					break;
				}
			}
			Object out = handler == null ? null : handler.handle(req);
			if (out == null) {
				send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof byte[]) {
				send(ex, 200, "application/octet-stream", (byte[]) out);
			} else if (out instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void query(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(k, v);
		}
	}

	private void readBody(HttpExchange ex, Req req) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) return;
		if (type.startsWith("application/x-www-form-urlencoded")) {
			query(new String(body, StandardCharsets.UTF_8), req.params);
		} else if (type.startsWith("multipart/")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			multipart(body, boundary.getBytes(StandardCharsets.ISO_8859_1), req);
		}
	}

	/** Splits a multipart body into fields and files (files are written to temp files). */
	private void multipart(byte[] body, byte[] boundary, Req req) throws IOException {
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, headerEnd);
			if (headerEnd < 0 || next < 0) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Map<String, String> disp = new HashMap<>();
			for (String part : headers.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) disp.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"(?s).*$", ""));
			}
			String name = disp.get("name");
			if (disp.containsKey("filename")) {
				File f = File.createTempFile("part", "_" + disp.get("filename").replaceAll("[^A-Za-z0-9._-]", "_"), uploadDir);
				Files.write(f.toPath(), content);
				req.files.put(name, f);
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** The start command's server alone: java server.SchoolServer [port]. */
	public static void main(String[] args) throws Exception {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8380);
		System.out.println("school server replacement on 127.0.0.1:" + s.port());
	}
}
