/*
 * Stand-in for the read-later web service, which can't be had here: a small working replacement
 * that keeps its state in memory and answers the app's controllers in the JSON that they read.
 * Start it with `java stubs/server/ReadServer.java [port]`; tests start it with ReadServer.start(0).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadServer {
	static class Source {
		String sid, url, title, description, html, text, cid = "";
	}

	static class Kept {
		String kid, user, cid, tags, time;
		Source source;
		int read, star;
	}

	static class Account {
		String name, password, email;
	}

	// The newest version of the app that the service offers.
	public volatile int version = 40;
	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Source> sources = new HashMap<>();
	private final List<Kept> keeps = new ArrayList<>();
	private final Map<String, String> categoryNames = new HashMap<>();
	private long nextSid = 10203088, nextKid = 1;

	private ReadServer(int port) throws IOException {
		welcome("10203087", "欢迎使用稍后阅读", "看到好文章，先收藏，稍后再读。", "看到好文章，先收藏，稍后再读。同步之后，没有网络也能阅读。");
		welcome("10203086", "如何收藏网页", "在浏览器里分享网址给稍后阅读即可收藏。", "在浏览器里分享网址给稍后阅读，或在首页点添加收藏输入网址。");
		categoryNames.put("1", "新手指南");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static ReadServer start(int port) throws IOException {
		ReadServer server = new ReadServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ReadServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("read-later service on http://127.0.0.1:" + server.port() + "/");
	}

	private void welcome(String sid, String title, String description, String text) {
		Source s = new Source();
		s.sid = sid;
		s.url = "http://m.reader.example/guide/" + sid;
		s.title = title;
		s.description = description;
		s.text = text;
		s.html = "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
		s.cid = "1";
		sources.put(sid, s);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String answer;
		try {
			String form = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = params((form == null ? "" : form) + "&" + body);
			answer = answer(ex.getRequestURI().getPath().substring(1), p);
		} catch (Exception e) {
			answer = refuse(String.valueOf(e.getMessage()));
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "user/register":
			return register(p.get("username"), p.get("password"), p.get("email"));
		case "user/login":
			Account a = accounts.get(p.get("username"));
			if (a == null || !a.password.equals(p.get("password")))
				return refuse("wrong name or password");
			return signIn(a);
		case "app/version":
			return obj("status", 1, "data", new Raw(obj("version", version)));
		}
		String user = tokens.get(p.get("token"));
		if (user == null)
			return refuse("not signed in");
		switch (path) {
		case "keep/lookup":
			return lookup(user, p.get("url"));
		case "keep/add":
			return keep(user, p);
		case "keep/list":
			return list(user, p);
		case "keep/read":
		case "keep/star":
		case "keep/delete":
			return change(user, path.substring(5), p.get("kid"), p.get("status"));
		case "category/list":
			return categories(user);
		case "source/html":
		case "source/text":
			Source s = sources.get(p.get("sid"));
			if (s == null)
				return refuse("unknown source");
			String field = path.substring(7);
			return obj("status", 1, "data", new Raw(obj(field, field.equals("html") ? s.html : s.text)));
		}
		return refuse("unknown request " + path);
	}

	private String register(String name, String password, String email) {
		int status = 1;
		if (!name.matches("[A-Za-z0-9_]*[A-Za-z][A-Za-z0-9_]*"))
			status = 10001;
		else if (name.length() < 4 || name.length() > 16)
			status = 10002;
		else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			status = 10003;
		else if (accounts.containsKey(name))
			status = 10004;
		else if (accounts.values().stream().anyMatch(a -> a.email.equalsIgnoreCase(email)))
			status = 10005;
		if (status != 1)
			return obj("status", status);
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.email = email;
		accounts.put(name, a);
		return signIn(a);
	}

	private String signIn(Account a) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, a.name);
		return obj("status", 1, "data", new Raw(obj("username", a.name, "token", token, "secret", UUID.randomUUID().toString())));
	}

	/**
	 * Looks a page up by its link, fetching it the first time; "keeped" tells whether the user has
	 * kept it already.
	 */
	private String lookup(String user, String url) {
		Source s = null;
		for (Source known : sources.values())
			if (known.url.equals(url))
				s = known;
		if (s == null) {
			try {
				s = fetch(url);
			} catch (Exception e) {
				return refuse("can't fetch " + url);
			}
			s.sid = String.valueOf(nextSid++);
			sources.put(s.sid, s);
		}
		return obj("status", 1, "source", new Raw(obj("sid", s.sid, "url", s.url, "title", s.title, "description",
				s.description, "cid", s.cid, "type", "page", "keeped", find(user, s.sid) == null ? 0 : 1)));
	}

	private static Source fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		String html;
		try (InputStream in = conn.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Source s = new Source();
		s.url = url;
		s.html = html;
		s.title = text(first(html, "(?is)<title[^>]*>(.*?)</title>", url));
		s.description = text(first(html, "(?is)<meta\\s+name=[\"']description[\"']\\s+content=[\"']([^\"']*)", ""));
		s.text = text(html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", " "));
		return s;
	}

	private static String first(String html, String regex, String otherwise) {
		Matcher m = Pattern.compile(regex).matcher(html);
		return m.find() ? m.group(1) : otherwise;
	}

	private static String text(String html) {
		return html.replaceAll("(?s)<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}

	private Kept find(String user, String sid) {
		for (Kept k : keeps)
			if (k.user.equals(user) && k.source.sid.equals(sid))
				return k;
		return null;
	}

	private String keep(String user, Map<String, String> p) {
		Source s = sources.get(p.get("sid"));
		if (s == null)
			return refuse("unknown source");
		Kept k = find(user, s.sid);
		if (k == null) {
			k = new Kept();
			k.kid = String.valueOf(nextKid++);
			k.user = user;
			k.source = s;
			String cid = p.getOrDefault("cid", "");
			k.cid = cid.isEmpty() ? s.cid : cid;
			k.tags = p.getOrDefault("tags", "");
			k.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			keeps.add(k);
		}
		return obj("status", 1, "data", new Raw(json(k)));
	}

	/**
	 * One page (skip counts pages of limit keeps) of the user's keeps, newest first, and whether
	 * another page follows. A cid, read or star, where given, narrows the list.
	 */
	private String list(String user, Map<String, String> p) {
		String cid = p.getOrDefault("cid", "");
		int read = Integer.parseInt(p.getOrDefault("read", "-1"));
		int star = Integer.parseInt(p.getOrDefault("star", "-1"));
		List<String> mine = new ArrayList<>();
		for (int i = keeps.size() - 1; i >= 0; i--) {
			Kept k = keeps.get(i);
			if (k.user.equals(user) && (cid.isEmpty() || cid.equals(k.cid)) && (read < 0 || read == k.read)
					&& (star < 0 || star == k.star))
				mine.add(json(k));
		}
		int limit = Integer.parseInt(p.get("limit"));
		int from = Math.min(mine.size(), Integer.parseInt(p.get("skip")) * limit);
		int to = Math.min(mine.size(), from + limit);
		return obj("status", 1, "data", new Raw(obj("list", new Raw("[" + String.join(",", mine.subList(from, to)) + "]"),
				"next", to < mine.size())));
	}

	private String change(String user, String what, String kid, String status) {
		for (Kept k : keeps) {
			if (k.user.equals(user) && k.kid.equals(kid)) {
				if (what.equals("delete"))
					keeps.remove(k);
				else if (what.equals("read"))
					k.read = Integer.parseInt(status);
				else
					k.star = Integer.parseInt(status);
				return obj("status", 1);
			}
		}
		// A keep that is gone already counts as deleted.
		return what.equals("delete") ? obj("status", 1) : refuse("unknown keep " + kid);
	}

	private String categories(String user) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Kept k : keeps)
			if (k.user.equals(user) && !k.cid.isEmpty())
				counts.merge(k.cid, 1, Integer::sum);
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, Integer> c : counts.entrySet())
			list.add(obj("cid", c.getKey(), "name", categoryNames.getOrDefault(c.getKey(), c.getKey()), "count", c.getValue()));
		return obj("status", 1, "data", new Raw(obj("list", new Raw("[" + String.join(",", list) + "]"))));
	}

	private static String json(Kept k) {
		Source s = k.source;
		return obj("kid", k.kid, "sid", s.sid, "url", s.url, "cid", k.cid, "title", s.title, "description",
				s.description, "type", "page", "star", k.star, "read", k.read, "time", k.time, "tags", k.tags);
	}

	private static String refuse(String why) {
		return obj("status", 0, "msg", why);
	}

	private static Map<String, String> params(String form) {
		Map<String, String> p = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Text that goes into the JSON as it is. */
	record Raw(String json) {
	}

	private static String obj(Object... pairs) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			b.append(i == 0 ? "" : ",").append(quote(pairs[i].toString())).append(':');
			Object v = pairs[i + 1];
			b.append(v instanceof Raw ? ((Raw) v).json() : v instanceof String ? quote((String) v) : String.valueOf(v));
		}
		return b.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}
}
