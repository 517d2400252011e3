/*
 * Part of the hub server stand-in (see HubServer): game data (RosemaryWSGameData, on
 * /hubext_dm), more games (RosemaryWSMoregames), news (RosemaryWSNews), presence and update
 * polling (RosemaryWSUpdate), and the GET side: avatar and game images (PNG made here, or the
 * bytes a user uploaded), the game and news pages and the RSS feed that answers point at.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

final class HubData {
	/** A stored game data blob: Base64 text as sent, its MD5 and when it was stored. */
	static final class Saved {
		final String data, hash;
		final long date = System.currentTimeMillis();

		Saved(String data, String hash) {
			this.data = data;
			this.hash = hash;
		}
	}

	/** "uid|gameindex" to the confirmed backups by data id. */
	static final Map<String, Map<String, Saved>> gameData = new HashMap<String, Map<String, Saved>>();
	/** "uid|gameindex|dataid" to an upload waiting for dc_backup_confirm. */
	static final Map<String, Saved> pending = new HashMap<String, Saved>();

	private HubData() {
	}

	static String handle(HubServer.Req r) {
		switch (r.type) {
		case "dc_backup_check": return backupCheck(r);
		case "dc_backup": return backup(r);
		case "dc_backup_confirm": return backupConfirm(r);
		case "dc_restore": return restore(r, false);
		case "dc_restore_confirm": return restore(r, true);
		case "featured_info": return featuredInfo(r);
		case "hub_news":
			return new HubServer.Reply(r).result("100", "success").add("newsimageurl", HubServer.BASE + "/img/news/" + lang(r) + "_m.png")
					.add("linkurl", HubServer.BASE + "/page/news.html?lang=" + lang(r)).text();
		case "portal_rss":
			return new HubServer.Reply(r).result("100", "success").add("feedurl", HubServer.BASE + "/rss/" + lang(r) + ".xml").text();
		case "status_change":
		case "update": return update(r);
		default: return null;
		}
	}

	private static String lang(HubServer.Req r) {
		return r.lang.matches("[A-Za-z_-]+") ? r.lang.toLowerCase() : "en";
	}

	private static Map<String, Saved> backups(HubServer.Req r) {
		return gameData.computeIfAbsent(r.get("uid") + "|" + r.get("gameindex"), k -> new LinkedHashMap<String, Saved>());
	}

	private static String backupCheck(HubServer.Req r) {
		if (r.get("uid").isEmpty()) {
			return new HubServer.Reply(r).result("200", "no uid").text();
		}
		Map<String, Saved> saved = backups(r);
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("gamedata", "count", saved.size());
		for (Map.Entry<String, Saved> e : saved.entrySet()) {
			reply.open("data", "id", e.getKey()).add("date", HubServer.date(e.getValue().date)).close("data");
		}
		return reply.close("gamedata").text();
	}

	/** 200 when uid, dataid or data is missing, 220 when datahash is not the data's MD5, 210 when it exists and overwrite is not YES. */
	private static String backup(HubServer.Req r) {
		String data = r.get("data"), dataid = r.get("dataid");
		byte[] bytes = HubServer.base64(data);
		if (r.get("uid").isEmpty() || dataid.isEmpty() || bytes.length == 0) {
			return new HubServer.Reply(r).result("200", "uid, dataid and data are required").text();
		}
		if (!HubServer.md5(bytes).equalsIgnoreCase(r.get("datahash"))) {
			return new HubServer.Reply(r).result("220", "the data does not match its hash").text();
		}
		if (backups(r).containsKey(dataid) && !r.get("overwrite").equalsIgnoreCase("YES")) {
			return new HubServer.Reply(r).result("210", "this data id is taken and overwrite is not set").text();
		}
		pending.put(r.get("uid") + "|" + r.get("gameindex") + "|" + dataid, new Saved(data, r.get("datahash")));
		return new HubServer.Reply(r).result("100", "stored; waiting for confirmation").text();
	}

	private static String backupConfirm(HubServer.Req r) {
		Saved saved = pending.remove(r.get("uid") + "|" + r.get("gameindex") + "|" + r.get("dataid"));
		if (saved == null) {
			return new HubServer.Reply(r).result("200", "no upload waits under this data id").text();
		}
		backups(r).put(r.get("dataid"), saved);
		return new HubServer.Reply(r).result("100", "backup confirmed").add("dataid", r.get("dataid")).text();
	}

	/** dc_restore hands out the data, dc_restore_confirm acknowledges it; 200 for an unknown data id. */
	private static String restore(HubServer.Req r, boolean confirm) {
		Saved saved = backups(r).get(r.get("dataid"));
		if (saved == null) {
			return new HubServer.Reply(r).result("200", "no backup under this data id").text();
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").add("dataid", r.get("dataid"));
		return (confirm ? reply : reply.add("data", saved.data).add("datahash", saved.hash)).text();
	}

	/**
	 * The games other than the asking app's. A lastupdatedate ("yyyy-MM-dd HH:mm:ss") keeps only
	 * games added since; the gallery lists (largelist, smalllist) and gamelist name every game.
	 */
	private static String featuredInfo(HubServer.Req r) {
		List<String> indexes = new ArrayList<String>();
		long since = HubServer.parseDate(r.get("lastupdatedate"), 0);
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("games");
		for (HubServer.Game g : HubServer.games.values()) {
			if (!g.appid.equals(r.get("appid"))) {
				indexes.add(g.gameindex);
				if (g.added > since) {
					game(reply, g);
				}
			}
		}
		reply.close("games");
		return reply.add("largelist", String.join("|", HubSocial.page(indexes, 0, 3))).add("smalllist", String.join("|", HubSocial.page(indexes, 0, 5)))
				.add("gamelist", String.join("|", indexes)).text();
	}

	/** One game element with every field the game lists read. */
	static void game(HubServer.Reply reply, HubServer.Game g) {
		String image = HubServer.BASE + "/img/game/" + g.gameindex, page = HubServer.BASE + "/page/game/" + g.gameindex + ".html";
		reply.open("game", "gameindex", g.gameindex).add("gamename", g.name).add("publisher", g.publisher)
				.add("iconimageurl", image + "_icon.png").add("smallimageurl", image + "_small.png").add("largeimageurl", image + "_large.png")
				.add("linkurl", page).add("linkmobile", page + "?gameindex=" + g.gameindex).add("descriptionurl", page).add("tag", g.paid.equals("1") ? "paid" : "free")
				.add("paid", g.paid).add("allgame", "1").close("game");
	}

	/** status_change sets the presence (on / off); update answers with the time it was asked. */
	private static String update(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		if (r.type.equals("status_change")) {
			if (!r.get("status").matches("on|off")) {
				return new HubServer.Reply(r).result("200", "status must be on or off").text();
			}
			a.status = r.get("status");
			return new HubServer.Reply(r).result("100", "success").add("status", a.status).text();
		}
		return new HubServer.Reply(r).result("100", "success").add("lastupdatedate", HubServer.date(System.currentTimeMillis())).text();
	}

	/** GET: images under /hub/img/, the game and news pages under /hub/page/, the feed under /hub/rss/. */
	static void serveFile(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String base = name.replaceFirst("(_m|_t50|_icon|_small|_large)?\\.(png|html|xml)$", "");
		byte[] data = null;
		String type = "text/html; charset=UTF-8";
		synchronized (HubServer.class) {
			if (path.startsWith("/hub/img/upload/") && HubServer.uploads.containsKey(base)) {
				data = HubServer.uploads.get(base);
				type = data.length > 1 && data[0] == (byte) 0xff && data[1] == (byte) 0xd8 ? "image/jpeg" : "image/png";
			} else if (path.startsWith("/hub/img/") && !path.startsWith("/hub/img/upload/") && name.endsWith(".png")) {
				int size = name.endsWith("_t50.png") ? 50 : name.endsWith("_m.png") ? 100 : name.endsWith("_icon.png") ? 72
						: name.endsWith("_small.png") ? 160 : name.endsWith("_large.png") ? 320 : 200;
				data = png(size, base.hashCode());
				type = "image/png";
			} else if (path.startsWith("/hub/page/game/") && HubServer.games.containsKey(base)) {
				HubServer.Game g = HubServer.games.get(base);
				data = page(g.name, "<p>By " + HubServer.escape(g.publisher) + " - " + (g.paid.equals("1") ? "paid" : "free") + "</p><p>"
						+ players(g.gameindex) + " hub players.</p><img src='" + HubServer.BASE + "/img/game/" + g.gameindex + "_large.png'>");
			} else if (path.equals("/hub/page/news.html")) {
				StringBuilder list = new StringBuilder("<p>" + HubServer.accounts.size() + " hub members.</p><ul>");
				for (HubServer.Game g : newestGames()) {
					list.append("<li><a href='").append(HubServer.BASE).append("/page/game/").append(g.gameindex).append(".html'>")
							.append(HubServer.escape(g.name)).append("</a></li>");
				}
				data = page("Hub news", list.append("</ul>").toString());
			} else if (path.startsWith("/hub/rss/") && name.endsWith(".xml")) {
				StringBuilder rss = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<rss version='2.0'><channel><title>Hub news (")
						.append(HubServer.escape(base)).append(")</title><link>").append(HubServer.BASE).append("/page/news.html</link>\n");
				for (HubServer.Game g : newestGames()) {
					rss.append("<item><title>").append(HubServer.escape(g.name + " - " + players(g.gameindex) + " players")).append("</title><link>")
							.append(HubServer.BASE).append("/page/game/").append(g.gameindex).append(".html</link></item>\n");
				}
				data = rss.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
				type = "application/rss+xml; charset=UTF-8";
			}
		}
		if (data == null) {
			StubServers.reply(exchange, 404, "text/plain", new byte[0]);
		} else {
			StubServers.reply(exchange, 200, type, data);
		}
	}

	private static List<HubServer.Game> newestGames() {
		List<HubServer.Game> list = new ArrayList<HubServer.Game>(HubServer.games.values());
		Collections.reverse(list);
		return list;
	}

	private static int players(String gameindex) {
		int n = 0;
		for (HubServer.Account a : HubServer.accounts.values()) {
			n += a.games.containsKey(gameindex) ? 1 : 0;
		}
		return n;
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>" + HubServer.escape(title) + "</title></head><body><h1>"
				+ HubServer.escape(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A size x size PNG: a square in a colour taken from seed on a lighter ground. */
	static byte[] png(int size, int seed) {
		int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			pixels.write(0);
			for (int x = 0; x < size; x++) {
				boolean inside = x >= size / 5 && x < size - size / 5 && y >= size / 5 && y < size - size / 5;
				pixels.write(inside ? r : (r + 255) / 2);
				pixels.write(inside ? g : (g + 255) / 2);
				pixels.write(inside ? b : (b + 255) / 2);
			}
		}
		try {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(zipped, new Deflater(9))) {
				pixels.writeTo(z);
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] {8, 2, 0, 0, 0});
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", zipped.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		d.write(name);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
