// Stands in for the app's own backend server (not available): answers every request the app sends
// (*.do) from a store loaded fresh from stubs/backend/data/store.json,
// and serves the tiny files under stubs/backend/data/files/ and VOD/ with Range support.
package com.skplanet.taekwondo.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	private static final String JSON = "application/json; charset=UTF-8";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File dataDir;
	private final JSONObject store;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private int lastPost, lastComment; // so that the idx of a deleted post or comment is not handed out again

	private BackendServer(int port, File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		store = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "store.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with a fresh copy of the store. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port, new File(System.getProperty("backend.data", "stubs/backend/data")));
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Runs until killed; port from -Dbackend.port (default 8090). */
	public static void main(String[] args) {
		BackendServer s = start(Integer.getInteger("backend.port", 8090));
		System.out.println("Backend stand-in at http://127.0.0.1:" + s.getPort() + "/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("files/") || path.startsWith("VOD/")) {
				sendFile(ex, path);
				return;
			}
			Map<String, String> p = params(ex);
			if (path.equals("Notice.do")) {
				send(ex, 200, "text/html; charset=UTF-8", noticePage(p.get("lang")));
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, p);
			}
			if (answer == null) send(ex, 404, "text/plain; charset=UTF-8", "Not found");
			else send(ex, 200, JSON, answer.toString());
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** The JSON answer of one request, or null for an unknown path. Runs under the server's lock. */
	private JSONObject answer(String name, Map<String, String> p) throws JSONException {
		String id = p.containsKey("id") ? p.get("id") : "";
		int idx = num(p, "idx", -1);
		switch (name) {
		case "Version.do":
			return new JSONObject().put("map", store.getJSONObject("version"));
		case "NotifyInfoView.do": {
			JSONObject newest = null;
			for (JSONObject n : list("notices"))
				if (n.getString("lang").equals(p.get("lang")) && (newest == null || n.getInt("idx") > newest.getInt("idx"))) newest = n;
			return result(newest != null).put("map", newest == null ? new JSONObject() : pick(newest, "idx", "title", "contents", "lang"));
		}
		case "DictionaryCategory.do":
			return page(list("termGroups"), p);
		case "DictionaryList.do": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : list("terms"))
				if (t.getInt("groupid") == num(p, "groupid", -1)) rows.add(term(t, id));
			return page(rows, p);
		}
		case "DictionaryView.do": {
			JSONObject t = find("terms", idx);
			return result(t != null).put("map", t == null ? new JSONObject() : term(t, id));
		}
		case "DictionaryScrap.do": {
			if (id.isEmpty() || find("terms", idx) == null) return result(false);
			if (!store.getJSONObject("scraps").has(id)) store.getJSONObject("scraps").put(id, new JSONArray());
			JSONArray s = store.getJSONObject("scraps").getJSONArray(id);
			int at = indexOf(s, idx);
			if (at >= 0) s.remove(at);
			else s.put(idx);
			return result(true).put("scrap", yn(at < 0));
		}
		case "LessonCategory.do":
			return page(list("lessonGroups"), p);
		case "LessonList.do": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject l : list("lessons"))
				if (l.getInt("groupid") == num(p, "groupid", -1)) rows.add(lesson(l, id));
			return page(rows, p);
		}
		case "LessonBuyList.do": {
			if (!p.containsKey("offset") && p.containsKey("idx")) { // a purchase report (id, idx)
				if (id.isEmpty() || find("lessons", idx) == null) return result(false);
				store.getJSONArray("purchases").put(new JSONObject().put("id", id).put("idx", idx).put("buyDate", now()));
				return result(true);
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject b : list("purchases")) {
				JSONObject l = find("lessons", b.getInt("idx"));
				if (!b.getString("id").equals(id) || l == null) continue;
				rows.add(pick(l, "idx", "groupid", "title", "subtitle").put("buyDate", b.getString("buyDate"))
						.put("grouptitle", find("lessonGroups", "groupid", l.getInt("groupid")).getString("title")));
			}
			Collections.reverse(rows); // newest first
			return page(rows, p);
		}
		case "VodList.do": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject v : list("videos"))
				rows.add(video(v));
			return page(rows, p);
		}
		case "VodCount.do": {
			JSONObject v = find("lesson".equalsIgnoreCase(p.get("type")) ? "lessons" : "videos", idx);
			if (v == null) return result(false);
			v.put("views", v.optInt("views") + 1);
			return result(true).put("count", v.getInt("views"));
		}
		case "Search.do":
			return search(p, id);
		case "BoardList.do": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject po : list("posts"))
				rows.add(post(po, id));
			Collections.reverse(rows); // newest first
			return page(rows, p);
		}
		case "BoardView.do": {
			JSONObject po = find("posts", idx);
			return result(po != null).put("map", po == null ? new JSONObject() : post(po, id));
		}
		case "BoardLike.do": {
			JSONObject po = find("posts", idx);
			if (po == null || id.isEmpty()) return result(false);
			JSONArray likes = po.getJSONArray("likes");
			int at = indexOf(likes, id);
			if (at >= 0) likes.remove(at);
			else likes.put(id);
			return result(true).put("likeCount", String.valueOf(likes.length())).put("isLike", yn(at < 0));
		}
		case "BoardDelete.do": {
			JSONArray posts = store.getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++)
				if (posts.getJSONObject(i).getInt("idx") == idx && posts.getJSONObject(i).getString("id").equals(id)) {
					posts.remove(i);
					return result(true);
				}
			return result(false);
		}
		case "BoardInsert.do": {
			String contents = p.containsKey("contents") ? p.get("contents").trim() : "";
			if (id.isEmpty() || contents.isEmpty()) return result(false);
			if (p.containsKey("nick") && !p.get("nick").isEmpty()) store.getJSONObject("users").put(id, p.get("nick"));
			for (JSONObject po : list("posts"))
				lastPost = Math.max(lastPost, po.getInt("idx"));
			int next = ++lastPost;
			String title = contents.split("\n")[0];
			store.getJSONArray("posts").put(new JSONObject().put("idx", next).put("id", id).put("contents", contents)
					.put("title", title.length() > 40 ? title.substring(0, 40) : title).put("photo", "-99")
					.put("writeTime", now()).put("likes", new JSONArray()).put("comments", new JSONArray()));
			return result(true).put("idx", next);
		}
		case "CommList.do": {
			JSONObject po = find("posts", idx);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; po != null && i < po.getJSONArray("comments").length(); i++) {
				JSONObject c = po.getJSONArray("comments").getJSONObject(i);
				rows.add(pick(c, "idx", "id", "contents", "writeTime").put("nick", nick(c.getString("id"))));
			}
			return page(rows, p);
		}
		case "CommInsert.do": {
			JSONObject po = find("posts", idx);
			String contents = p.containsKey("contents") ? p.get("contents").trim() : "";
			if (po == null || id.isEmpty() || contents.isEmpty()) return result(false);
			for (JSONObject other : list("posts"))
				for (int i = 0; i < other.getJSONArray("comments").length(); i++)
					lastComment = Math.max(lastComment, other.getJSONArray("comments").getJSONObject(i).getInt("idx"));
			int next = ++lastComment;
			po.getJSONArray("comments").put(new JSONObject().put("idx", next).put("id", id).put("contents", contents).put("writeTime", now()));
			return result(true).put("idx", next);
		}
		default:
			return null;
		}
	}

	/** Search.do: totals per section; page rows run over the concatenation terms + lessons + videos. */
	private JSONObject search(Map<String, String> p, String id) throws JSONException {
		String q = p.containsKey("search") ? p.get("search").trim().toLowerCase(Locale.ROOT) : "";
		List<JSONObject> terms = new ArrayList<JSONObject>(), lessons = new ArrayList<JSONObject>(), vods = new ArrayList<JSONObject>();
		for (JSONObject t : list("terms"))
			if (matches(t, q)) terms.add(term(t, id));
		for (JSONObject l : list("lessons"))
			if (matches(l, q)) lessons.add(lesson(l, id));
		for (JSONObject v : list("videos"))
			if (matches(v, q)) vods.add(video(v));
		int count = num(p, "count", 10), from = num(p, "offset", 0) * count, start = 0;
		JSONObject r = new JSONObject().put("result", terms.size() + lessons.size() + vods.size() == 0 ? -1 : 0);
		String[] names = { "term", "lesson", "vod" };
		List<List<JSONObject>> sections = java.util.Arrays.asList(terms, lessons, vods);
		for (int s = 0; s < 3; s++) {
			JSONArray part = new JSONArray();
			for (int i = 0; i < sections.get(s).size(); i++)
				if (start + i >= from && start + i < from + count) part.put(sections.get(s).get(i));
			r.put(names[s], new JSONObject().put("count", sections.get(s).size()).put("list", part));
			start += sections.get(s).size();
		}
		return r;
	}

	private static boolean matches(JSONObject o, String q) throws JSONException {
		return !q.isEmpty() && (o.getString("title") + "\n" + o.getString("subtitle")).toLowerCase(Locale.ROOT).contains(q);
	}

	private JSONObject term(JSONObject t, String id) throws JSONException {
		JSONArray s = store.getJSONObject("scraps").optJSONArray(id);
		return pick(t, "idx", "groupid", "title", "subtitle", "contents", "filename", "photo")
				.put("scrap", yn(s != null && indexOf(s, t.getInt("idx")) >= 0));
	}

	private JSONObject lesson(JSONObject l, String id) throws JSONException {
		boolean paid = false;
		for (JSONObject b : list("purchases"))
			paid |= b.getString("id").equals(id) && b.getInt("idx") == l.getInt("idx");
		return pick(l, "idx", "groupid", "title", "subtitle", "filename", "price", "cover", "playtime").put("paid", yn(paid));
	}

	private static JSONObject video(JSONObject v) throws JSONException {
		return pick(v, "idx", "groupid", "title", "subtitle", "cover", "fileUrl", "views");
	}

	private JSONObject post(JSONObject po, String id) throws JSONException {
		JSONArray likes = po.getJSONArray("likes");
		return pick(po, "idx", "id", "title", "contents", "photo", "writeTime").put("nick", nick(po.getString("id")))
				.put("likeCount", String.valueOf(likes.length())).put("isLike", yn(indexOf(likes, id) >= 0))
				.put("commentCount", String.valueOf(po.getJSONArray("comments").length()));
	}

	private String nick(String id) {
		return store.optJSONObject("users").optString(id, id);
	}

	/** {"count": total, "list": rows offset*count .. offset*count+count-1}. */
	private static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws JSONException {
		int count = num(p, "count", 10), from = num(p, "offset", 0) * count;
		JSONArray list = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + count; i++)
			list.put(rows.get(i));
		return new JSONObject().put("count", rows.size()).put("list", list);
	}

	private List<JSONObject> list(String key) throws JSONException {
		JSONArray a = store.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private JSONObject find(String key, int idx) throws JSONException {
		return find(key, "idx", idx);
	}

	private JSONObject find(String key, String field, int value) throws JSONException {
		for (JSONObject o : list(key))
			if (o.getInt(field) == value) return o;
		return null;
	}

	private static int indexOf(JSONArray a, Object value) {
		for (int i = 0; i < a.length(); i++)
			if (String.valueOf(a.opt(i)).equals(String.valueOf(value))) return i;
		return -1;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys)
			r.put(k, o.get(k));
		return r;
	}

	private static JSONObject result(boolean ok) throws JSONException {
		return new JSONObject().put("result", ok ? "0" : "-1");
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Notice.do?lang=: the notices of that language, newest first. */
	private String noticePage(String lang) throws JSONException {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>Notice</title></head><body>\n");
		List<JSONObject> notices;
		synchronized (this) {
			notices = list("notices");
		}
		Collections.reverse(notices);
		int shown = 0;
		for (JSONObject n : notices) {
			if (!n.getString("lang").equals(lang)) continue;
			shown++;
			sb.append("<h3>").append(esc(n.getString("title"))).append("</h3><p><small>").append(esc(n.getString("date")))
					.append("</small></p><p>").append(n.getString("contents")).append("</p><hr>\n");
		}
		return sb.append(shown == 0 ? "<p>No notices.</p>\n" : "").append("</body></html>\n").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Files with Range "bytes=N-" (or N-M): 206 with the rest, 416 (length 0) at/after the end, else 200. */
	private void sendFile(HttpExchange ex, String path) throws IOException {
		File f = new File(dataDir, path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain; charset=UTF-8", "Not found");
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		String ext = path.substring(path.lastIndexOf('.') + 1);
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", ext.equals("png") ? "image/png" : ext.equals("wav") ? "audio/wav" : ext.equals("mp4") ? "video/mp4"
				: ext.equals("zip") ? "application/zip" : "application/octet-stream");
		h.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		int from = 0, end = data.length - 1;
		if (m.matches()) {
			from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
			if (!m.group(2).isEmpty()) end = (int) Math.min(Long.parseLong(m.group(2)), end);
			if (from >= data.length || end < from) {
				h.set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			h.set("Content-Range", "bytes " + from + "-" + end + "/" + data.length);
		}
		ex.sendResponseHeaders(m.matches() ? 206 : 200, end - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(data, from, end - from + 1);
		out.close();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** Query string and url-encoded form body (UTF-8); the body wins. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String part : new String[] { ex.getRequestURI().getRawQuery(),
				new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) })
			if (part != null && !part.isEmpty())
				for (String kv : part.split("&")) {
					int i = kv.indexOf('=');
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
		return p;
	}
}
