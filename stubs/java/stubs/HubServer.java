/*
 * Stand-in for the hub's game server (an outside service, not rebuilt). It answers the SDK's XML
 * requests (RosemaryWS* and RosemaryWSDirectMSG, posted by RosemaryHttp as text/xml) on
 * service.example/hub, service.example/hubext_dm and messaging.example/hub, and the same paths on
 * test.example, the test server the pom names (-Dhub.testServerHost), and keeps everything
 * in memory: accounts and guest accounts, device ids, session keys, friends and friend requests,
 * direct messages, game data, the games each user played. Every answer is computed from the
 * request and that state; a wrong password or an unknown session key is refused with 210. It also
 * serves the images (PNG made here), pages and RSS feed whose URLs its answers hand out.
 * The handlers are split by service: HubAccounts (auth, account), HubSocial (friend, game, direct
 * messages) and HubData (game data, more games, news, update, images, pages).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class HubServer {
	static final String BASE = "http://service.example/hub";
	/** The test server's host, which takes the requests of both services. */
	static final String TEST_HOST = "test.example";
	/** The host each request posted since the last reset named, in order. */
	public static final List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
	private static final SecureRandom random = new SecureRandom();

	/** One hub account; guest accounts have temp set. One that gave no birthday is answered with 1900-01-01. */
	static final class Account {
		final String uid;
		String nickname, email = "", password, phone = "", comment = "", birthday = "1900-01-01", gender = "U", bloodtype = "U";
		String country = "US", pubavatar, privavatar, auth = "0", age = "", status = "off";
		boolean temp;
		/** gameindex of each game played, with the time it was last played. */
		final Map<String, Long> games = new LinkedHashMap<String, Long>();
		final Set<String> friends = new LinkedHashSet<String>();
		/** Pending requests this user sent: opponent uid to the requestfrom code. */
		final Map<String, String> requestsSent = new LinkedHashMap<String, String>();
		/** Accounts registered from other services: requestfrom code to account. */
		final Map<String, String> linked = new HashMap<String, String>();
		final List<String> invites = new ArrayList<String>();

		Account(String uid) {
			this.uid = uid;
			pubavatar = privavatar = BASE + "/img/avatar/basic_" + (Long.parseLong(uid) % 6 + 1) + "_m.png";
		}
	}

	/** A game the server knows, seeded or learned from the gameindex and appid of requests. */
	static final class Game {
		final String gameindex, appid, name, publisher, paid;
		final long added = System.currentTimeMillis();

		Game(String gameindex, String appid, String name, String publisher, String paid) {
			this.gameindex = gameindex;
			this.appid = appid;
			this.name = name;
			this.publisher = publisher;
			this.paid = paid;
		}
	}

	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, Game> games = new LinkedHashMap<String, Game>();
	/** "uid|udid" to the device id handed out for it. */
	static final Map<String, String> deviceIds = new HashMap<String, String>();
	/** "uid|did" to the live session key. */
	static final Map<String, String> sessions = new HashMap<String, String>();
	/** udid to the uid that last logged in on it. */
	static final Map<String, String> lastLogin = new HashMap<String, String>();
	/** Uploaded images (avatars, message attachments) by id. */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	static long nextId;

	private static boolean installed;

	private HubServer() {
	}

	/** Serves /hub and /hubext_dm on the stand-in servers; later calls do nothing. */
	public static void install() {
		synchronized (StubServers.class) {
			if (!installed) {
				installed = true;
				reset();
				StubServers.route("/hub", HubServer::handle);
				StubServers.route("/hubext_dm", HubServer::handle);
			}
		}
	}

	/** Forgets every account, session, message and game data; only the seeded games stay. */
	public static synchronized void reset() {
		accounts.clear();
		games.clear();
		deviceIds.clear();
		sessions.clear();
		lastLogin.clear();
		uploads.clear();
		hosts.clear();
		HubSocial.messages.clear();
		HubData.gameData.clear();
		HubData.pending.clear();
		nextId = 100001;
		for (String[] g : new String[][] {{"901", "com.example.starpuzzle", "Star Puzzle", "0"},
				{"902", "com.example.roadracer", "Road Racer", "1"}, {"903", "com.example.castletactics", "Castle Tactics", "0"}}) {
			games.put(g[0], new Game(g[0], g[1], g[2], "Hub Games", g[3]));
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET") && host.equals("service.example")) {
			HubData.serveFile(exchange, path);
			return;
		}
		if (!exchange.getRequestMethod().equals("POST") || !(host.equals("service.example") || host.equals("messaging.example") || host.equals(TEST_HOST))) {
			StubServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Req r = Req.parse(StubServers.body(exchange));
		String xml;
		synchronized (HubServer.class) {
			hosts.add(host);
			if (host.equals(TEST_HOST)) {
				host = path.equals("/hub/func/dm.func") ? "messaging.example" : "service.example";
			}
			try {
				xml = r == null ? error("unknown", "900", "malformed request") : answer(r, host + path);
			} catch (RuntimeException e) {
				xml = error(r.type, "902", "server error: " + e);
			}
		}
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(data);
			}
			data = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		StubServers.reply(exchange, 200, "text/xml; charset=UTF-8", data);
	}

	private static String answer(Req r, String route) {
		String xml = route.equals("service.example/hub/func/auth.func") || route.equals("service.example/hub/func/account.func") ? HubAccounts.handle(r)
				: route.equals("service.example/hub/func/friend.func") || route.equals("service.example/hub/func/game.func") ? HubSocial.handle(r)
				: route.equals("messaging.example/hub/func/dm.func") ? HubSocial.handleMessage(r)
				: route.startsWith("service.example/hub/func/") || route.equals("service.example/hubext_dm/func/ext_dm_device_change.func") ? HubData.handle(r)
				: null;
		return xml != null ? xml : error(r.type, "901", "unknown request at " + route);
	}

	/** A parsed request: the root's type and lang, and its child elements' text. */
	static final class Req {
		final String type, lang;
		final Element root;

		private Req(Element root) {
			this.root = root;
			type = root.getAttribute("type");
			lang = root.getAttribute("lang");
		}

		static Req parse(String body) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(body))).getDocumentElement();
				return root.getTagName().equals("com2ushub") ? new Req(root) : null;
			} catch (Exception e) {
				return null;
			}
		}

		/** The trimmed text of the first element of that name, or "" when it is missing. */
		String get(String name) {
			NodeList list = root.getElementsByTagName(name);
			return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
		}

		/** Every element of that name, in order. */
		List<Element> all(String name) {
			List<Element> out = new ArrayList<Element>();
			NodeList list = root.getElementsByTagName(name);
			for (int i = 0; i < list.getLength(); i++) {
				out.add((Element) list.item(i));
			}
			return out;
		}

		int number(String name, int otherwise) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}
	}

	/** Builds an answer: one element a line, so the client's readLine joins it back unchanged. */
	static final class Reply {
		private final StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n");

		Reply(Req r) {
			this(r.type, r.lang);
		}

		Reply(String type, String lang) {
			xml.append("<com2ushub type='").append(escape(type)).append("' version='1.0' lang='").append(escape(lang)).append("'>\n");
		}

		/** result and resultmsg ("code|message", the client shows the part after '|'). */
		Reply result(String code, String message) {
			return add("result", code).add("resultmsg", code + "|" + message);
		}

		/** An element holding value, with attributes given as name, value pairs. */
		Reply add(String name, Object value, Object... attributes) {
			start(name, attributes).append(escape(String.valueOf(value == null ? "" : value))).append("</").append(name).append(">\n");
			return this;
		}

		Reply open(String name, Object... attributes) {
			start(name, attributes).append('\n');
			return this;
		}

		private StringBuilder start(String name, Object... attributes) {
			xml.append('<').append(name);
			for (int i = 0; i + 1 < attributes.length; i += 2) {
				xml.append(' ').append(attributes[i]).append("='").append(escape(String.valueOf(attributes[i + 1]))).append('\'');
			}
			return xml.append('>');
		}

		Reply close(String name) {
			xml.append("</").append(name).append(">\n");
			return this;
		}

		String text() {
			return xml.append("</com2ushub>\n").toString();
		}
	}

	static String error(String type, String code, String message) {
		return new Reply("error", "").add("errorcode", code).add("errormsg", message + " (" + type + ")").text();
	}

	/** The answer for a refused session key. */
	static String badSession(Req r) {
		return new Reply(r).result("210", "invalid session key").text();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** The account whose uid, did and sessionkey in the request match a live session, else null. */
	static Account signedIn(Req r) {
		String key = sessions.get(r.get("uid") + "|" + r.get("did"));
		return key != null && key.equals(r.get("sessionkey")) ? accounts.get(r.get("uid")) : null;
	}

	static Account byName(String id) {
		for (Account a : accounts.values()) {
			if (a.nickname.equalsIgnoreCase(id) || (!a.email.isEmpty() && a.email.equalsIgnoreCase(id))) {
				return a;
			}
		}
		return null;
	}

	static Account newAccount(String nickname, String password) {
		Account a = new Account(String.valueOf(nextId++));
		a.nickname = nickname;
		a.password = password;
		accounts.put(a.uid, a);
		return a;
	}

	/** Hands out the device id for the account on this udid and a fresh session key for it. */
	static String[] openSession(Account a, String udid) {
		String did = deviceIds.computeIfAbsent(a.uid + "|" + udid, k -> String.valueOf(deviceIds.size() + 1));
		String key = token();
		sessions.put(a.uid + "|" + did, key);
		lastLogin.put(udid, a.uid);
		return new String[] {did, key};
	}

	/** Notes that the account plays the request's game, learning the game when it is new. */
	static void played(Account a, Req r) {
		String gameindex = r.get("gameindex");
		if (gameindex.isEmpty()) {
			return;
		}
		if (!games.containsKey(gameindex)) {
			games.put(gameindex, new Game(gameindex, r.get("appid"), "Game " + gameindex, "Hub Games", "0"));
		}
		a.games.remove(gameindex);
		a.games.put(gameindex, System.currentTimeMillis());
	}

	static String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	/** The bytes of Base64 text (line breaks allowed), none when it is not Base64. */
	static byte[] base64(String text) {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	/** "yyyy-MM-dd HH:mm:ss" in GMT, the form the client sends its dates in. */
	static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	static long parseDate(String text, long otherwise) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(text).getTime();
		} catch (Exception e) {
			return otherwise;
		}
	}
}
