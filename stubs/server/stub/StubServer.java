package stub;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers, which cannot be had here. It listens on 127.0.0.1 and sets
 * http.proxyHost/http.proxyPort so that every request the app makes comes here, whatever host it
 * names; requests are answered by path and query from the data set in stubs/server/data.
 *
 * Analytics upload (POST /jalvero/upload): keeps the sessions and events of a body shaped as
 * JsonUtils.getEvent builds it and answers 200; any other body gets 400.
 * Content API: see Content. Images (.png, .jpg, .gif) answer a small placeholder PNG, .apk
 * addresses a body of the game's size; an unknown path answers 404.
 */
public class StubServer {

	public final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
	/**
	 * Each request as "METHOD path?query" (the query decoded, when there is one), then its
	 * decoded form body after a space, or " Range: ..." when it asked for one.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** The content endpoints' data; tests may change it to play a new server release. */
	public final Content content;

	private final HttpServer server;

	private StubServer(HttpServer server) throws IOException {
		this.server = server;
		this.content = new Content(new File("stubs/server/data"));
	}

	/** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static StubServer start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final StubServer stub = new StubServer(http);
		http.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (RuntimeException e) {
				stub.send(exchange, 500, e.toString());
			}
		});
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String range = exchange.getRequestHeaders().getFirst("Range");
		String query = exchange.getRequestURI().getQuery();
		String body = read(exchange.getRequestBody());
		String form = body.isEmpty() || path.equals("/jalvero/upload") ? "" : " " + URLDecoder.decode(body, "UTF-8");
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
				+ form + (range == null ? "" : " Range: " + range));
		if (path.equals("/jalvero/upload")) {
			upload(exchange, body);
			return;
		}
		if (path.matches(".*\\.(png|jpg|gif)")) {
			sendBytes(exchange, 200, "image/png", Content.PLACEHOLDER_PNG);
			return;
		}
		if (path.endsWith(".apk")) {
			apk(exchange, content.apkSize(path));
			return;
		}
		Map<String, String> params = Content.params(exchange.getRequestURI().getRawQuery());
		params.putAll(Content.params(body));
		JsonObject answer = content.answer(path, params);
		if (answer == null) {
			send(exchange, 404, "not found: " + path);
		} else {
			send(exchange, 200, answer.toString());
		}
	}

	private void upload(HttpExchange exchange, String body) throws IOException {
		JsonObject data;
		try {
			data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
			JsonArray session = data.getAsJsonArray("session");
			JsonArray event = data.getAsJsonArray("event");
			for (JsonElement s : session) {
				JsonObject o = s.getAsJsonObject();
				o.get("sessionId").getAsString();
				o.get("sessionDuration").getAsLong();
				o.get("sessionTime").getAsLong();
				o.getAsJsonObject("deviceInfo").get("deviceID").getAsString();
			}
			for (JsonElement e : event) {
				JsonObject o = e.getAsJsonObject();
				o.get("name").getAsString();
				o.get("key").getAsString();
				String type = o.get("type").getAsString();
				if (type.equals("2") ? !o.get("value").isJsonObject()
						: !o.get("value").getAsString().equals("1")) {
					throw new IllegalStateException("bad value of " + o);
				}
			}
			for (JsonElement s : session) {
				sessions.add(s.getAsJsonObject());
			}
			for (JsonElement e : event) {
				events.add(e.getAsJsonObject());
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "{\"status\":1}");
			return;
		}
		send(exchange, 200, "{\"status\":0}");
	}

	/**
	 * A body of the package's size whose byte i is (i * 31 + 7), sent at about 2 MB/s as over a
	 * real network; a "Range: bytes=N-" request gets the rest from N with 206.
	 */
	private void apk(HttpExchange exchange, long size) throws IOException {
		if (size < 0) {
			send(exchange, 404, "no such package");
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		long from = 0;
		if (range != null && range.startsWith("bytes=")) {
			// Only the start of the range is read: bytes=N-M still gets every byte from N to the
			// end, where a standard HTTP server sends N to M only.
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (size - 1) + "/" + size);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
		OutputStream os = exchange.getResponseBody();
		byte[] chunk = new byte[32 * 1024];
		try {
			// The bytes are generated, not an installable package as a real download would be.
			for (long i = from; i < size;) {
				int n = (int) Math.min(chunk.length, size - i);
				for (int k = 0; k < n; k++) {
					chunk[k] = (byte) ((i + k) * 31 + 7);
				}
				os.write(chunk, 0, n);
				i += n;
				Thread.sleep(16);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		os.close();
	}

	void send(HttpExchange exchange, int code, String text) throws IOException {
		sendBytes(exchange, code, "application/json; charset=UTF-8",
				text.getBytes(StandardCharsets.UTF_8));
	}

	private void sendBytes(HttpExchange exchange, int code, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
