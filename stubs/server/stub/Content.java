package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content API, which cannot be had here: it answers every request of
 * DataSourceUtil from the JSON files of stubs/server/data (games, news, anchors with their feeds,
 * must-play collections, the home page's strips and the app's newest version), as the server
 * would. Lists are newest first and page by op: none gives the first page, "down" the items
 * newer than the given id (or create_time), "up" the older ones.
 */
public class Content {

	/**
	 * Every picture is this one plain 64 by 64 PNG, even for a .jpg or .gif address, where a real
	 * image server sends the picture named, in its own format.
	 */
	static final byte[] PLACEHOLDER_PNG = placeholder();

	private static final String[] GAME_KEYS = { "id", "title", "thumb", "description", "star",
			"size", "packagename", "game_url" };
	private static final String[] GROUPS = { "jieshuo", "zhandui", "saishi", "hero" };

	public final List<JsonObject> games;
	public final JsonObject news;
	public final List<JsonObject> anchors;
	public final JsonArray banner;
	public final List<JsonObject> mustPlay;
	public final JsonObject home;

	Content(File dir) throws IOException {
		games = list(parse(dir, "games.json").getAsJsonArray());
		news = parse(dir, "news.json").getAsJsonObject();
		JsonObject a = parse(dir, "anchors.json").getAsJsonObject();
		anchors = list(a.getAsJsonArray("anchors"));
		banner = a.getAsJsonArray("banner");
		mustPlay = list(parse(dir, "mustplay.json").getAsJsonArray());
		home = parse(dir, "home.json").getAsJsonObject();
	}

	/** The answer for a path and its query and form parameters; null for an unknown request. */
	JsonObject answer(String path, Map<String, String> p) {
		String op = p.containsKey("op") ? p.get("op") : "";
		switch (path) {
		case "/app/IndexRecommand":
			return recommend(op, p.get("id"));
		case "/app/Rank":
			return rank();
		case "/app/Play":
			return mustPlayList(op, p.get("create_time"));
		case "/app/GameDetail":
			return gameDetail(Integer.parseInt(p.get("id")));
		case "/app/PlayList":
			return playList(Integer.parseInt(p.get("id")));
		case "/app/GetVersion":
			return ok(home.getAsJsonObject("app").deepCopy());
		case "/mobile/lol/indexrecommand":
			JsonObject special = ok(new JsonObject());
			special.add("game", strip(home.getAsJsonArray("special_games")));
			special.add("topic", home.getAsJsonArray("topics"));
			return special;
		case "/mobile/lol/find":
			JsonObject find = ok(new JsonObject());
			find.add("game", strip(home.getAsJsonArray("find_games")));
			return find;
		case "/app/CheckExist":
			return installed(p.get("array"), false);
		case "/app/UpdateStatus":
			return installed(p.get("array"), true);
		case "/index.php":
			if ("news".equals(p.get("a"))) {
				return news(p.get("catid"), op, p.get("id"));
			} else if ("guanzhu".equals(p.get("a"))) {
				return follows();
			} else if ("home".equals(p.get("a"))) {
				return anchorHome(p.get("name"));
			} else if (p.get("a") == null && p.containsKey("name")) {
				return feed(p.get("name"), op, p.get("id"));
			}
			return null;
		default:
			return null;
		}
	}

	private JsonObject recommend(String op, String id) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : games) {
			JsonObject o = game(g);
			o.add("game_id", g.get("id"));
			o.addProperty("type", 0);
			list.add(o);
		}
		JsonObject answer = ok(new JsonObject());
		answer.add("list", page(list, "game_id", op, id, 10));
		answer.add("recommand", home.get("recommand"));
		answer.add("pic", home.get("pic"));
		return answer;
	}

	private JsonObject rank() {
		List<JsonObject> sorted = new ArrayList<JsonObject>(games);
		sorted.sort((x, y) -> Long.compare(y.get("click").getAsLong(), x.get("click").getAsLong()));
		JsonArray list = new JsonArray();
		for (JsonObject g : sorted.subList(0, Math.min(20, sorted.size()))) {
			list.add(game(g));
		}
		JsonObject answer = ok(new JsonObject());
		answer.add("list", list);
		return answer;
	}

	/** Collections page by create_time: "down" those just newer, "up" those older. */
	private JsonObject mustPlayList(String op, String createTime) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : mustPlay) {
			long time = m.get("create_time").getAsLong();
			if (op.equals("") || (op.equals("down") ? time > Long.parseLong(createTime)
					: op.equals("up") && time < Long.parseLong(createTime))) {
				JsonObject o = new JsonObject();
				o.add("id", m.get("id"));
				o.add("description", m.get("title"));
				o.add("create_time", m.get("create_time"));
				o.addProperty("total", m.getAsJsonArray("games").size());
				o.add("thumb", m.get("thumb"));
				list.add(o);
			}
		}
		int from = op.equals("down") ? Math.max(0, list.size() - 10) : 0;
		JsonObject answer = ok(new JsonObject());
		answer.add("list", array(list.subList(from, Math.min(list.size(), from + 10))));
		return answer;
	}

	private JsonObject gameDetail(int id) {
		JsonObject g = game(id);
		if (g == null) {
			return null;
		}
		JsonObject rs = game(g);
		for (String key : new String[] { "category", "click", "content" }) {
			rs.add(key, g.get(key));
		}
		JsonArray src = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			src.add("http://img.example/shot/" + id + "_" + i + ".jpg");
		}
		JsonArray related = new JsonArray();
		for (int i = 1; i <= 4; i++) {
			JsonObject r = games.get((id - 1 + i * 7) % games.size());
			JsonObject o = new JsonObject();
			o.add("id", r.get("id"));
			o.add("title", r.get("title"));
			o.add("thumb", r.get("thumb"));
			related.add(o);
		}
		JsonObject answer = ok(new JsonObject());
		answer.add("rs", rs);
		answer.add("rs_src", src);
		answer.add("rs_related", related);
		return answer;
	}

	private JsonObject playList(int id) {
		for (JsonObject m : mustPlay) {
			if (m.get("id").getAsInt() == id) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				JsonObject info = new JsonObject();
				info.add("title", m.get("title"));
				info.addProperty("create_time",
						format.format(new Date(m.get("create_time").getAsLong() * 1000)));
				info.add("description", m.get("description"));
				info.addProperty("total", m.getAsJsonArray("games").size());
				info.add("thumb", m.get("thumb"));
				JsonArray list = new JsonArray();
				for (JsonElement gid : m.getAsJsonArray("games")) {
					JsonObject g = game(gid.getAsInt());
					JsonObject o = game(g);
					o.add("ftitle", g.get("ftitle"));
					o.add("image", g.get("thumb"));
					list.add(o);
				}
				JsonObject answer = ok(new JsonObject());
				answer.add("info", info);
				answer.add("list", list);
				return answer;
			}
		}
		return null;
	}

	/** The posted apps ("array" of packagename and version) this server knows, or has newer. */
	private JsonObject installed(String array, boolean newerOnly) {
		Map<String, Integer> posted = new HashMap<String, Integer>();
		for (JsonElement e : JsonParser.parseString(array).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			posted.put(o.get("packagename").getAsString(), o.get("version").getAsInt());
		}
		JsonArray list = new JsonArray();
		for (JsonObject g : games) {
			Integer version = posted.get(g.get("packagename").getAsString());
			if (version != null && (!newerOnly || version < g.get("version").getAsInt())) {
				JsonObject o = game(g);
				o.add("function", g.get("function"));
				list.add(o);
			}
		}
		JsonObject answer = ok(new JsonObject());
		answer.add("list", list);
		return answer;
	}

	private JsonObject news(String catid, String op, String id) {
		JsonObject answer = ok(new JsonObject());
		answer.add("data", page(list(news.getAsJsonArray(catid)), "id", op, id, 10));
		answer.add("tuiguang", news.get("tuiguang"));
		return answer;
	}

	/**
	 * The followed feed: the items of every anchor named, newest first, without repeats. The
	 * first name is the home anchor; left blank, it is the default one (the first of the data).
	 */
	private JsonObject feed(String names, String op, String id) {
		List<JsonObject> named = new ArrayList<JsonObject>();
		String[] list = names.split(",", -1);
		for (int i = 0; i < list.length; i++) {
			JsonObject anchor = i == 0 && list[i].trim().isEmpty() ? anchors.get(0)
					: anchor(list[i].trim());
			if (anchor != null && !named.contains(anchor)) {
				named.add(anchor);
			}
		}
		Set<String> seen = new LinkedHashSet<String>();
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject anchor : named) {
			for (JsonElement e : anchor.getAsJsonArray("feed")) {
				if (seen.add(e.getAsJsonObject().get("id").getAsString())) {
					items.add(e.getAsJsonObject());
				}
			}
		}
		items.sort((x, y) -> y.get("time").getAsString().compareTo(x.get("time").getAsString()));
		JsonObject answer = ok(new JsonObject());
		answer.add("iamgeList", banner);
		if (!named.isEmpty()) {
			JsonObject zhubo = new JsonObject();
			zhubo.add("head", named.get(0).get("head"));
			zhubo.add("name", named.get(0).get("name"));
			zhubo.add("id", named.get(0).get("id"));
			answer.add("zhubo", zhubo);
		}
		answer.add("focuslist", page(items, "id", op, id, 20));
		return answer;
	}

	private JsonObject follows() {
		JsonObject answer = ok(new JsonObject());
		for (String group : GROUPS) {
			JsonArray list = new JsonArray();
			for (JsonObject anchor : anchors) {
				if (anchor.get("group").getAsString().equals(group)) {
					JsonObject o = new JsonObject();
					o.add("thumb", anchor.get("thumb"));
					o.add("name", anchor.get("name"));
					o.add("description", anchor.get("description"));
					list.add(o);
				}
			}
			answer.add(group, list);
		}
		return answer;
	}

	private JsonObject anchorHome(String name) {
		JsonObject anchor = anchor(name);
		if (anchor == null) {
			JsonObject none = new JsonObject();
			none.addProperty("status", 1);
			return none;
		}
		JsonObject people = new JsonObject();
		for (String key : new String[] { "head", "name", "weibo", "description", "tag", "num",
				"rank" }) {
			people.add(key, anchor.get(key));
		}
		JsonObject answer = ok(new JsonObject());
		answer.add("people", people);
		answer.add("dianpu", anchor.get("dianpu"));
		answer.add("shipin", anchor.get("shipin"));
		return answer;
	}

	private JsonObject anchor(String name) {
		for (JsonObject anchor : anchors) {
			if (anchor.get("name").getAsString().equals(name)) {
				return anchor;
			}
		}
		return null;
	}

	/** The size in bytes of the package at this path (a game's "5.7M", or the app's own), or -1. */
	long apkSize(String path) {
		if (home.getAsJsonObject("app").get("down").getAsString().endsWith(path)) {
			return home.getAsJsonObject("app").get("size").getAsLong();
		}
		for (JsonObject g : games) {
			if (g.get("game_url").getAsString().endsWith(path)) {
				String size = g.get("size").getAsString();
				return (long) (Double.parseDouble(size.substring(0, size.length() - 1)) * 1024 * 1024);
			}
		}
		return -1;
	}

	JsonObject game(int id) {
		for (JsonObject g : games) {
			if (g.get("id").getAsInt() == id) {
				return g;
			}
		}
		return null;
	}

	/** A game as the lists carry it. */
	private static JsonObject game(JsonObject g) {
		JsonObject o = new JsonObject();
		for (String key : GAME_KEYS) {
			o.add(key, g.get(key));
		}
		return o;
	}

	/** Games of the given ids as a strip: id, title and picture. */
	private JsonArray strip(JsonArray ids) {
		JsonArray strip = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject g = game(id.getAsInt());
			JsonObject o = new JsonObject();
			o.add("id", g.get("id"));
			o.add("title", g.get("title"));
			o.add("image", g.get("thumb"));
			strip.add(o);
		}
		return strip;
	}

	/**
	 * One page of a newest-first list: the first size items with no op; with "down" the (at most
	 * size) items just before the one whose key is id; with "up" those after it. An id not in the
	 * list gives an empty page.
	 */
	static JsonArray page(List<JsonObject> items, String key, String op, String id, int size) {
		int from = 0;
		int to = Math.min(size, items.size());
		if (op.equals("down") || op.equals("up")) {
			int at = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).get(key).getAsString().equals(id)) {
					at = i;
				}
			}
			if (at < 0) {
				return new JsonArray();
			}
			from = op.equals("down") ? Math.max(0, at - size) : at + 1;
			to = op.equals("down") ? at : Math.min(items.size(), at + 1 + size);
		}
		return array(items.subList(from, to));
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject o : items) {
			array.add(o);
		}
		return array;
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject ok(JsonObject o) {
		o.addProperty("status", 0);
		return o;
	}

	private static JsonElement parse(File dir, String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()),
				StandardCharsets.UTF_8));
	}

	/** Query or form parameters, decoded as UTF-8. */
	static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] placeholder() {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, new Color(0x88, 0x99, 0xaa).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
