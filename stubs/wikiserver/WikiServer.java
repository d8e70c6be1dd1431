/*
 * Stand-in for the app's own server (not the real one): a plain replacement so the app's code runs.
 * A JDK HttpServer on loopback that is also the HTTP proxy for every outside http:// address the
 * app fetches. It does the work from the small data set in stubs/wikiserver/data (path: system
 * property wikiserver.data, else stubs/wikiserver/data below the working directory).
 *
 * Data: articles Paris, Eiffel Tower, London, Big Ben, New York City, Statue of Liberty, Tokyo,
 * Mount Fuji, and Pigalle, the one blocked article (seed views 120..25, spread over the last 30 days);
 * news, tweets, videos and images tied to those titles, and users' avatars (media.tsv). Images are
 * drawn in code: http://images.wiki.example/NAME-WxH.png, and a user's picture at any host's /ID/picture.
 * Commands (GET url?query, or POST body to /CP; any path):
 *  Wikimobile_GetArticle ti=|random=1 (not a blocked one): HTML page, <title>
 *    "Title|||0|||false|||0|||0|||blocked (1 or 0)|||len|||share" (counts a view); unknown ti:
 *    search-results page, "ti|||0|||true|||0|||0|||0|||n|||Search results for ti".
 *  Wiki2_GetPopularArticleList (all views), Wiki2_GetTrendingArticleList tf=0/1/2 (views in the last
 *    day/week/30 days), Wiki2_GetRecentlyViewedArticleList (newest view first),
 *    Wiki2_GetNearbyArticleList lat= lon= (nearest first, weight = km): byte 0, int n, n ScoredItem
 *    records (title, description, imageUrl, float aspect, int views, false, int order, long last view,
 *    double weight), long server time. order = views in the window (popular/trending), rank (others).
 *  Wiki2_GetNewsSearchResults / Wiki2_GetTwitterSearchResults / Wiki2_GetYouTubeSearchResults /
 *    Wiki2_GetImageSearchResults q=: items whose article title is q or whose text holds q, in the
 *    layouts of wiki_News, wiki_TwitterTweets, wiki_YouTubeVideos; images: UTF image url, UTF thumb
 *    url (a ScaleImage address), UTF caption; each list ends with a long.
 *  Wiki2_GetChatMsgs top= omid= bs=: byte 0, int n, n SavedItem records (id, title=text, url=avatar,
 *    author=profile message, description=avatar, source=topic, 0, userName=display name, summary=uid,
 *    0, time), int messages in topic. Wiki2_SendChatMsg top= uid= m= (udis, upic), Wiki2_SaveChatSettings
 *    uid= (pmsg, upic, udis): byte 0. Wiki2_Facebook fb_uid= fb_at=: 0 "Posted", 21 after 3 shares
 *    in an hour per user, 9 from a login older (fb_exp) than the user's newest. ATTDirectBill: always
 *    9 (unpaid). ScaleImage imgurl= maxw= maxh=: JPEG.
 *  A missing parameter: byte 9, UTF message, UTF parameter name. Unknown command or image: 404.
 *  Proxy: *.wikipedia.org/w/api.php?action=opensearch&search=: OpenSearch XML of titles starting so.
 */
package wikiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class WikiServer {
	static final String IMAGE_HOST = "images.wiki.example";
	static final long DAY = 86400000L;

	static final class Article {
		String title, text, image;
		double lat, lon;
		boolean blocked;
		final List<Long> views = new ArrayList<>();
	}

	static final class Msg {
		long id, time;
		String topic, uid, udis, upic, text;
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final Map<String, Article> articles = new java.util.LinkedHashMap<>();
	private final List<String[]> media = new ArrayList<>();
	private final Map<String, List<Msg>> chat = new HashMap<>();
	private final Map<String, Map<String, String>> settings = new HashMap<>();
	private final Map<String, List<Long>> shares = new HashMap<>();
	private final Map<String, Double> newestLogin = new HashMap<>();
	private long nextMsgId = 1;
	private final Random random = new Random();

	private WikiServer(int port) throws IOException {
		load(dataDir());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WikiServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static WikiServer start(int port) {
		try {
			return new WikiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("WikiServer could not start on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		WikiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("WikiServer (stand-in) at http://localhost:" + s.port() + "/Ctrl");
	}

	// ---- data

	private static File dataDir() {
		String p = System.getProperty("wikiserver.data");
		if (p != null) {
			return new File(p);
		}
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/wikiserver/data");
			if (f.isDirectory()) {
				return f;
			}
		}
		return new File("stubs/wikiserver/data");
	}

	private void load(File dir) throws IOException {
		long now = System.currentTimeMillis();
		for (String[] f : rows(new File(dir, "articles.tsv"))) {
			Article a = new Article();
			a.title = f[0];
			a.lat = Double.parseDouble(f[1]);
			a.lon = Double.parseDouble(f[2]);
			int seed = Integer.parseInt(f[3]);
			a.blocked = f[4].equals("1");
			a.image = "http://" + IMAGE_HOST + "/" + f[5];
			a.text = f[6];
			// seed views spread evenly over the last 30 days, oldest first
			for (int i = seed; i > 0; i--) {
				a.views.add(now - i * (30 * DAY / (seed + 1)));
			}
			articles.put(a.title.toLowerCase(), a);
		}
		media.addAll(rows(new File(dir, "media.tsv")));
	}

	private static List<String[]> rows(File f) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.length() > 0 && !line.startsWith("#")) {
				out.add(line.split("\t"));
			}
		}
		return out;
	}

	private static String firstSentence(String text) {
		int i = text.indexOf(". ");
		return i < 0 ? text : text.substring(0, i + 1);
	}

	// ---- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			host = host.replaceAll(":\\d+$", "");
			String base = uri.getHost() != null ? uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath()
					: "http://" + ex.getRequestHeaders().getFirst("Host") + uri.getRawPath();
			Map<String, String> p = params(uri.getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				try (InputStream in = ex.getRequestBody()) {
					p.putAll(params(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1)));
				}
			}
			if (host.equals(IMAGE_HOST) || uri.getPath().endsWith("/picture")) {
				BufferedImage img = image(host.equals(IMAGE_HOST) ? uri.getPath() : avatar(uri.getPath()));
				if (img == null) {
					reply(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, "image/png", encode(img, "png"));
				}
				return;
			}
			if (host.endsWith("wikipedia.org")) {
				if ("opensearch".equals(p.get("action"))) {
					reply(ex, 200, "text/xml; charset=utf-8", openSearch(p).getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 404, "text/plain", "not here".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			String cmd = String.valueOf(p.get("Command"));
			if (cmd.equals("Wikimobile_GetArticle")) {
				reply(ex, 200, "text/html; charset=utf-8", article(p, base).getBytes(StandardCharsets.UTF_8));
			} else if (cmd.equals("ScaleImage")) {
				URI u = missing(p, "imgurl") ? null : URI.create(p.get("imgurl").trim());
				BufferedImage img = u != null && IMAGE_HOST.equals(u.getHost()) ? image(u.getPath()) : null;
				if (img == null) {
					reply(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, "image/jpeg", encode(scale(img, num(p, "maxw", 150), num(p, "maxh", 100)), "jpg"));
				}
			} else {
				byte[] body = command(cmd, p, base);
				if (body == null) {
					reply(ex, 404, "text/plain", ("unknown command " + cmd).getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, "application/octet-stream", body);
				}
			}
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> params(String q) {
		Map<String, String> p = new HashMap<>();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(kv.substring(0, i), decode(kv.substring(i + 1)));
				}
			}
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static int num(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double dnum(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(p.get(k).trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static boolean missing(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.trim().length() == 0 || v.equals("null");
	}

	// status 9, the message and the name of the missing parameter
	private static byte[] refuse(String message, String param) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeByte(9);
		o.writeUTF(message);
		o.writeUTF(param);
		return b.toByteArray();
	}

	private synchronized byte[] command(String cmd, Map<String, String> p, String base) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		long now = System.currentTimeMillis();
		switch (cmd) {
		case "Wiki2_GetPopularArticleList":
			return list(o, b, sorted(0), num(p, "num", 50), 0, Double.NaN, 0);
		case "Wiki2_GetTrendingArticleList": {
			long window = new long[] { DAY, 7 * DAY, 30 * DAY }[Math.max(0, Math.min(2, num(p, "tf", 0)))];
			return list(o, b, sorted(now - window), num(p, "num", 50), now - window, Double.NaN, 0);
		}
		case "Wiki2_GetRecentlyViewedArticleList": {
			List<Article> l = new ArrayList<>(articles.values());
			l.removeIf(a -> a.views.isEmpty());
			l.sort(Comparator.comparingLong((Article a) -> last(a)).reversed());
			return list(o, b, l, num(p, "num", 100), -1, Double.NaN, 0);
		}
		case "Wiki2_GetNearbyArticleList": {
			double lat = dnum(p, "lat"), lon = dnum(p, "lon");
			if (Double.isNaN(lat) || Double.isNaN(lon)) {
				return refuse("A location is needed", Double.isNaN(lat) ? "lat" : "lon");
			}
			List<Article> l = new ArrayList<>(articles.values());
			l.sort(Comparator.comparingDouble((Article a) -> km(lat, lon, a)));
			return list(o, b, l, num(p, "num", 50), -1, lat, lon);
		}
		case "Wiki2_GetNewsSearchResults":
		case "Wiki2_GetTwitterSearchResults":
		case "Wiki2_GetYouTubeSearchResults":
		case "Wiki2_GetImageSearchResults": {
			if (missing(p, "q")) {
				return refuse("A search text is needed", "q");
			}
			String kind = cmd.contains("News") ? "news" : cmd.contains("Twitter") ? "tweet" : cmd.contains("YouTube") ? "video" : "image";
			String q = p.get("q").trim().toLowerCase();
			List<String[]> found = new ArrayList<>();
			for (String[] m : media) {
				if (m[0].equals(kind) && (m[1].toLowerCase().equals(q) || String.join(" ", m).toLowerCase().contains(q))) {
					found.add(m);
				}
			}
			o.writeByte(0);
			o.writeInt(Math.min(found.size(), num(p, "num", 100)));
			long oldest = now;
			for (String[] m : found.subList(0, Math.min(found.size(), num(p, "num", 100)))) {
				String img = "http://" + IMAGE_HOST + "/";
				if (kind.equals("news")) {
					long t = now - Long.parseLong(m[8]) * 60000L;
					// title, description, summary, author, source, articleUrl, imageUrl, time
					for (int i : new int[] { 2, 2, 3, 4, 5, 6 }) {
						o.writeUTF(m[i]);
					}
					o.writeUTF(img + m[7]);
					o.writeLong(t);
				} else if (kind.equals("tweet")) {
					long t = now - Long.parseLong(m[6]) * 60000L;
					oldest = Math.min(oldest, Long.parseLong(m[2]));
					// created-at id, text, title, author, imageUrl (avatar), source (its link, or empty), timestamp
					o.writeUTF(m[2]);
					o.writeUTF(m[3]);
					o.writeUTF(m[3]);
					o.writeUTF(m[4]);
					o.writeUTF(img + m[5]);
					o.writeUTF(m.length > 7 ? m[7] : "");
					o.writeLong(t);
				} else if (kind.equals("video")) {
					long t = now - Long.parseLong(m[9]) * 60000L;
					// url, description (shown as the title), title, author, source, thumbnailUrl,
					// durationSeconds, views, score (the rating), publishedTime
					o.writeUTF("http://www.youtube.com/watch?v=" + m[2]);
					o.writeUTF(m[3]);
					o.writeUTF(m[4]);
					o.writeUTF(m[5]);
					o.writeUTF("youtube");
					o.writeUTF(img + m[6]);
					o.writeInt(Integer.parseInt(m[10]));
					o.writeLong(Long.parseLong(m[8]));
					o.writeDouble(Integer.parseInt(m[7]));
					o.writeLong(t);
				} else {
					// image url, thumbnail url (scaled by this server), caption
					o.writeUTF(img + m[2]);
					o.writeUTF(base + "?Command=ScaleImage&maxw=120&maxh=100&if=jpg&imgurl=" + enc(img + m[2]));
					o.writeUTF(m[3]);
				}
			}
			o.writeLong(kind.equals("tweet") ? oldest : now);
			return b.toByteArray();
		}
		case "Wiki2_GetChatMsgs": {
			if (missing(p, "top")) {
				return refuse("A chat topic is needed", "top");
			}
			List<Msg> all = chat.getOrDefault(p.get("top"), new ArrayList<>());
			long omid = (long) dnum(p, "omid");
			List<Msg> newer = new ArrayList<>();
			for (Msg m : all) {
				if (Double.isNaN(dnum(p, "omid")) || m.id > omid) {
					newer.add(m);
				}
			}
			newer = newer.subList(Math.max(0, newer.size() - Math.max(1, num(p, "bs", 100))), newer.size());
			o.writeByte(0);
			o.writeInt(newer.size());
			for (Msg m : newer) {
				Map<String, String> s = settings.getOrDefault(m.uid, new HashMap<>());
				String pic = m.upic != null ? m.upic : s.getOrDefault("upic", "");
				o.writeLong(m.id);
				o.writeUTF(m.text);
				o.writeUTF(pic);
				o.writeUTF(s.getOrDefault("pmsg", ""));
				o.writeUTF(pic);
				o.writeUTF(m.topic);
				o.writeInt(0);
				o.writeUTF(m.udis != null ? m.udis : s.getOrDefault("udis", m.uid));
				o.writeUTF(m.uid);
				o.writeInt(0);
				o.writeLong(m.time);
			}
			o.writeInt(all.size());
			return b.toByteArray();
		}
		case "Wiki2_SendChatMsg": {
			for (String k : new String[] { "top", "uid", "m" }) {
				if (missing(p, k)) {
					return refuse(k.equals("uid") ? "A user name is needed" : k.equals("m") ? "The message is empty" : "A chat topic is needed", k);
				}
			}
			Msg m = new Msg();
			m.id = nextMsgId++;
			m.time = now;
			m.topic = p.get("top");
			m.uid = p.get("uid").trim();
			m.udis = missing(p, "udis") ? null : p.get("udis");
			m.upic = missing(p, "upic") ? null : p.get("upic");
			m.text = p.get("m").trim();
			chat.computeIfAbsent(m.topic, k -> new ArrayList<>()).add(m);
			o.writeByte(0);
			return b.toByteArray();
		}
		case "Wiki2_SaveChatSettings": {
			if (missing(p, "uid")) {
				return refuse("A user name is needed", "uid");
			}
			Map<String, String> s = settings.computeIfAbsent(p.get("uid").trim(), k -> new HashMap<>());
			for (String k : new String[] { "pmsg", "upic", "udis", "fb" }) {
				if (p.containsKey(k)) {
					s.put(k, p.get(k));
				}
			}
			o.writeByte(0);
			return b.toByteArray();
		}
		case "Wiki2_Facebook": {
			for (String k : new String[] { "fb_uid", "fb_at" }) {
				if (missing(p, k)) {
					return refuse("Facebook login is needed", k);
				}
			}
			// a newer login of the user (a later fb_exp) replaced this share's token
			if (dnum(p, "fb_exp") < newestLogin.merge(p.get("fb_uid"), dnum(p, "fb_exp"), Math::max)) {
				return refuse("This Facebook login was replaced by a newer one", "fb_at");
			}
			List<Long> times = shares.computeIfAbsent(p.get("fb_uid"), k -> new ArrayList<>());
			times.removeIf(t -> t < now - DAY / 24);
			if (times.size() >= 3) {
				o.writeByte(21);
				o.writeUTF("Too many posts this hour; use the share dialog");
			} else {
				times.add(now);
				o.writeByte(0);
				o.writeUTF("Posted");
			}
			return b.toByteArray();
		}
		case "ATTDirectBill":
			return refuse("The purchase was not paid", "unpaid");
		default:
			return null;
		}
	}

	// ---- lists

	private static long last(Article a) {
		return a.views.isEmpty() ? 0 : a.views.get(a.views.size() - 1);
	}

	private static int viewsSince(Article a, long since) {
		int n = 0;
		for (long t : a.views) {
			if (t >= since) {
				n++;
			}
		}
		return n;
	}

	private List<Article> sorted(long since) {
		List<Article> l = new ArrayList<>(articles.values());
		l.removeIf(a -> viewsSince(a, since) == 0);
		l.sort(Comparator.comparingInt((Article a) -> viewsSince(a, since)).reversed());
		return l;
	}

	static double km(double lat, double lon, Article a) {
		double dLat = Math.toRadians(a.lat - lat), dLon = Math.toRadians(a.lon - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(a.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	// since >= 0: order and weight are the views since then; since < 0: order is the rank,
	// weight the distance in km from lat/lon (near-me; lat NaN otherwise) or 0
	private byte[] list(DataOutputStream o, ByteArrayOutputStream b, List<Article> l, int max, long since,
			double lat, double lon) throws IOException {
		int n = Math.min(l.size(), Math.max(0, max));
		boolean near = !Double.isNaN(lat);
		o.writeByte(0);
		o.writeInt(n);
		for (int i = 0; i < n; i++) {
			Article a = l.get(i);
			int[] wh = size(a.image);
			int views = viewsSince(a, since < 0 ? 0 : since);
			o.writeUTF(a.title);
			o.writeUTF(firstSentence(a.text));
			o.writeUTF(a.image);
			o.writeFloat((float) wh[0] / wh[1]);
			o.writeInt(a.views.size());
			o.writeBoolean(false);
			o.writeInt(since < 0 ? i + 1 : views);
			o.writeLong(last(a));
			o.writeDouble(near ? km(lat, lon, a) : since < 0 ? 0 : views);
		}
		o.writeLong(System.currentTimeMillis());
		return b.toByteArray();
	}

	// ---- pages

	private synchronized String article(Map<String, String> p, String base) {
		Article a;
		String ti = p.getOrDefault("ti", "").replace('_', ' ').trim();
		if ("1".equals(p.get("random"))) {
			List<Article> all = new ArrayList<>(articles.values());
			all.removeIf(c -> c.blocked);
			a = all.get(random.nextInt(all.size()));
		} else {
			a = articles.get(ti.toLowerCase());
		}
		if (a == null) {
			StringBuilder links = new StringBuilder();
			int n = 0;
			for (Article c : articles.values()) {
				if (ti.length() > 0 && (c.title.toLowerCase().contains(ti.toLowerCase()) || c.text.toLowerCase().contains(ti.toLowerCase()))) {
					links.append("<li><a href=\"").append(base).append("?Command=Wikimobile_GetArticle&ot=1&q=1&ti=")
							.append(enc(c.title)).append("\">").append(html(c.title)).append("</a></li>");
					n++;
				}
			}
			return page(ti + "|||0|||true|||0|||0|||0|||" + n + "|||Search results for " + ti, "<h1>Search results for "
					+ html(ti) + "</h1><p>" + n + " articles match.</p><ul>" + links + "</ul>");
		}
		a.views.add(System.currentTimeMillis());
		return page(a.title + "|||0|||false|||0|||0|||" + (a.blocked ? 1 : 0) + "|||" + a.text.length() + "|||" + a.title + ": " + firstSentence(a.text),
				"<h1>" + html(a.title) + "</h1><img src=\"" + a.image + "\"><p>" + html(a.text) + "</p>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String openSearch(Map<String, String> p) {
		String q = p.getOrDefault("search", "").toLowerCase();
		int limit = num(p, "limit", 10);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><SearchSuggestion><Query>").append(html(q)).append("</Query><Section>");
		for (Article a : articles.values()) {
			if (limit > 0 && a.title.toLowerCase().startsWith(q)) {
				int[] wh = size(a.image);
				x.append("<Item><Text>").append(html(a.title)).append("</Text><Description>").append(html(firstSentence(a.text)))
						.append("</Description><Url>http://en.wikipedia.org/wiki/").append(enc(a.title.replace(' ', '_')))
						.append("</Url><Image source=\"").append(a.image).append("\" width=\"").append(wh[0])
						.append("\" height=\"").append(wh[1]).append("\"/></Item>");
				limit--;
			}
		}
		return x.append("</Section></SearchSuggestion>").toString();
	}

	// ---- images: NAME-WxH.png, known only when the data names it; drawn as a two-tone picture

	private static int[] size(String url) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("-(\\d+)x(\\d+)\\.png$").matcher(url);
		return m.find() ? new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) } : new int[] { 1, 1 };
	}

	private synchronized BufferedImage image(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		boolean known = false;
		for (Article a : articles.values()) {
			known |= a.image.endsWith("/" + name);
		}
		for (String[] m : media) {
			known |= java.util.Arrays.asList(m).contains(name);
		}
		if (!known) {
			return null;
		}
		int[] wh = size(name);
		BufferedImage img = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, wh[0], wh[1]);
		g.setColor(Color.WHITE);
		g.fillOval(wh[0] / 4, wh[1] / 4, wh[0] / 2, wh[1] / 2);
		g.dispose();
		return img;
	}

	// a user's picture, /ID/picture (the Facebook stand-in's address): the image of that user's avatar row
	private String avatar(String path) {
		for (String[] m : media) {
			if (m[0].equals("avatar") && path.equals("/" + m[1] + "/picture")) {
				return m[2];
			}
		}
		return "none";
	}

	private static BufferedImage scale(BufferedImage src, int maxw, int maxh) {
		double f = Math.min(1.0, Math.min((double) maxw / src.getWidth(), (double) maxh / src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(src.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
		g.dispose();
		return out;
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, format, b);
		return b.toByteArray();
	}
}
