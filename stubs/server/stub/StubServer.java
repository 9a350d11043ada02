package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's servers, which cannot be had here. It listens on 127.0.0.1 and sets
 * http.proxyHost/http.proxyPort so that every request the app makes comes here, whatever host it
 * names; requests are answered by path.
 *
 * Analytics upload (POST /jalvero/upload): keeps the sessions and events of a body shaped as
 * JsonUtils.getEvent builds it and answers 200; any other body gets 400.
 */
public class StubServer {

	public final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());

	private final HttpServer server;

	private StubServer(HttpServer server) {
		this.server = server;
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
		String path = exchange.getRequestURI().getPath();
		String body = read(exchange.getRequestBody());
		if (path.equals("/jalvero/upload")) {
			upload(exchange, body);
		} else {
			send(exchange, 404, "not found: " + path);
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

	void send(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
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
