/*
 * Part of the hub server stand-in (see HubServer): the friend.func and game.func requests of
 * RosemaryWSFriend and RosemaryWSGame, and the direct messages of RosemaryWSDirectMSG. A friend
 * counts as a game friend when they have played the game the request names (gameindex).
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class HubSocial {
	/** Direct messages by id. */
	static final Map<String, Message> messages = new LinkedHashMap<String, Message>();

	/** One direct message; item and invite hold the child elements of gameitem and gameinvite as sent. */
	static final class Message {
		String id, sender, recipient, text, via, from, image;
		long date;
		Map<String, String> item, invite;
		boolean read, itemReceived, inviteAccepted;
		final Set<String> deletedBy = new HashSet<String>();
	}

	private static final Set<String> TYPES = Set.of("friend_request", "friend_request_list", "friend_request_action", "friend_list",
			"friend_profile", "friend_search", "friend_request_invite", "friend_register_account", "game_friend_list", "user_game_list");

	private HubSocial() {
	}

	static String handle(HubServer.Req r) {
		HubServer.Account me = HubServer.signedIn(r);
		if (!TYPES.contains(r.type) || me == null) {
			return TYPES.contains(r.type) ? HubServer.badSession(r) : null;
		}
		switch (r.type) {
		case "friend_request": return friendRequest(r, me);
		case "friend_request_list": return friendRequestList(r, me);
		case "friend_request_action": return friendRequestAction(r, me);
		case "friend_list": return friendList(r);
		case "friend_profile": return friendProfile(r, me);
		case "friend_search": return friendSearch(r, me);
		case "friend_request_invite": return friendRequestInvite(r, me);
		case "friend_register_account": return friendRegisterAccount(r, me);
		case "game_friend_list": return gameFriendList(r, me);
		default: return userGameList(r);
		}
	}

	static String friendType(HubServer.Account friend, HubServer.Req r) {
		return friend.games.containsKey(r.get("gameindex")) ? "game_friends" : "other_friends";
	}

	/** How other stands to me: me, added (friends), request (I asked), requested (they asked) or none. */
	static String status(HubServer.Account me, HubServer.Account other) {
		return me == other ? "me" : me.friends.contains(other.uid) ? "added" : me.requestsSent.containsKey(other.uid) ? "request"
				: other.requestsSent.containsKey(me.uid) ? "requested" : "none";
	}

	static List<HubServer.Account> friendsOf(HubServer.Account a) {
		List<HubServer.Account> list = new ArrayList<HubServer.Account>();
		for (String uid : a.friends) {
			list.add(HubServer.accounts.get(uid));
		}
		list.sort((x, y) -> x.nickname.compareToIgnoreCase(y.nickname));
		return list;
	}

	static <T> List<T> page(List<T> list, int offset, int count) {
		int from = Math.min(Math.max(offset, 0), list.size());
		return list.subList(from, Math.min(list.size(), from + Math.max(count, 0)));
	}

	private static void befriend(HubServer.Account a, HubServer.Account b) {
		a.requestsSent.remove(b.uid);
		b.requestsSent.remove(a.uid);
		a.friends.add(b.uid);
		b.friends.add(a.uid);
	}

	/**
	 * 100 sends the request; 300 when the opponent had already asked me (we become friends at
	 * once); 310 when I had already asked; 320 when we are friends; 200 for an unknown user or me.
	 */
	private static String friendRequest(HubServer.Req r, HubServer.Account me) {
		HubServer.Account other = HubServer.accounts.get(r.get("opponentuid"));
		HubServer.Reply reply = new HubServer.Reply(r).add("opponentuid", r.get("opponentuid"));
		if (other == null || other == me) {
			return reply.result("200", "no such user").text();
		}
		switch (status(me, other)) {
		case "added": return reply.result("320", "already friends").add("friendtype", friendType(other, r)).text();
		case "request": return reply.result("310", "you already asked this user").text();
		case "requested":
			befriend(me, other);
			return reply.result("300", "this user had already asked you; you are friends now").add("friendtype", friendType(other, r)).text();
		default:
			me.requestsSent.put(other.uid, r.get("requestfrom"));
			return reply.result("100", "request sent").open("friend", "uid", other.uid).close("friend").text();
		}
	}

	private static String friendRequestList(HubServer.Req r, HubServer.Account me) {
		List<HubServer.Account> users = new ArrayList<HubServer.Account>();
		for (String uid : me.requestsSent.keySet()) {
			users.add(HubServer.accounts.get(uid));
		}
		for (HubServer.Account other : HubServer.accounts.values()) {
			if (other.requestsSent.containsKey(me.uid)) {
				users.add(other);
			}
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("friendrequests", "count", users.size());
		for (HubServer.Account u : users) {
			String status = status(me, u);
			reply.open("friendrequest", "uid", u.uid)
					.add("requestfrom", status.equals("request") ? me.requestsSent.get(u.uid) : u.requestsSent.get(me.uid))
					.add("pubavatar", u.pubavatar).add("privavatar", u.privavatar).add("nickname", u.nickname)
					.add("comment", u.comment).add("status", status).close("friendrequest");
		}
		return reply.close("friendrequests").text();
	}

	/**
	 * accept / deny a request to me, cancel my request, remove a friend. 300 when the request was
	 * already accepted (we are friends), 310 when it no longer stands, 200 for anything else.
	 */
	private static String friendRequestAction(HubServer.Req r, HubServer.Account me) {
		HubServer.Account other = HubServer.accounts.get(r.get("opponentuid"));
		String action = r.get("action");
		HubServer.Reply reply = new HubServer.Reply(r).add("opponentuid", r.get("opponentuid")).add("action", action);
		if (other == null || other == me) {
			return reply.result("200", "no such user").text();
		}
		String status = status(me, other);
		boolean wanted = action.equals("accept") || action.equals("deny") ? status.equals("requested")
				: action.equals("cancel") ? status.equals("request") : action.equals("remove") && status.equals("added");
		if (!wanted) {
			if (!action.matches("accept|deny|cancel|remove")) {
				return reply.result("200", "unknown action " + action).text();
			}
			if (status.equals("added")) {
				return reply.result("300", "you are already friends").add("friendtype", friendType(other, r)).text();
			}
			return reply.result(action.equals("remove") ? "200" : "310", "there is no such request any more").text();
		}
		switch (action) {
		case "accept": befriend(me, other); break;
		case "deny": other.requestsSent.remove(me.uid); break;
		case "cancel": me.requestsSent.remove(other.uid); break;
		default:
			me.friends.remove(other.uid);
			other.friends.remove(me.uid);
		}
		return reply.result("100", "done").add("friendtype", friendType(other, r)).text();
	}

	/**
	 * friendtype "both" gives count game friends and count other friends from offset, "all" count
	 * friends of either kind, "game_friends" / "other_friends" count of that kind.
	 */
	private static String friendList(HubServer.Req r) {
		HubServer.Account owner = HubServer.accounts.get(r.get("opponentuid"));
		if (owner == null) {
			return new HubServer.Reply(r).result("200", "no such user").text();
		}
		List<HubServer.Account> gameFriends = new ArrayList<HubServer.Account>(), otherFriends = new ArrayList<HubServer.Account>();
		for (HubServer.Account f : friendsOf(owner)) {
			(friendType(f, r).equals("game_friends") ? gameFriends : otherFriends).add(f);
		}
		int count = r.number("count", 0), offset = r.number("offset", 0);
		String type = r.get("friendtype");
		List<HubServer.Account> shown = new ArrayList<HubServer.Account>();
		if (type.equals("both")) {
			shown.addAll(page(gameFriends, offset, count));
			shown.addAll(page(otherFriends, offset, count));
		} else if (type.equals("game_friends") || type.equals("other_friends")) {
			shown.addAll(page(type.equals("game_friends") ? gameFriends : otherFriends, offset, count));
		} else {
			shown.addAll(page(friendsOf(owner), offset, count));
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").add("opponentuid", owner.uid)
				.open("friends", "game_friends_count", gameFriends.size(), "other_friends_count", otherFriends.size());
		for (HubServer.Account f : shown) {
			reply.open("friend", "uid", f.uid).add("nickname", f.nickname).add("pubavatar", f.pubavatar).add("privavatar", f.privavatar)
					.add("comment", f.comment).add("country", f.country).add("friendtype", friendType(f, r)).close("friend");
		}
		return reply.close("friends").text();
	}

	/** The opponent's profile as I see it, with up to friendscount friends and gamescount games. */
	private static String friendProfile(HubServer.Req r, HubServer.Account me) {
		HubServer.Account u = HubServer.accounts.get(r.get("opponentuid"));
		if (u == null) {
			return new HubServer.Reply(r).result("200", "no such user").text();
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").add("opponentuid", u.uid).add("nickname", u.nickname)
				.add("pubavatar", u.pubavatar).add("privavatar", u.privavatar)
				.add("friendtype", friendType(u, r)).add("status", status(me, u))
				.add("comment", u.comment).add("country", u.country).add("gender", u.gender).add("bloodtype", u.bloodtype);
		List<HubServer.Account> friends = friendsOf(u);
		reply.open("friends", "count", friends.size());
		for (HubServer.Account f : page(friends, 0, r.number("friendscount", 0))) {
			reply.open("friend", "uid", f.uid).add("nickname", f.nickname).add("pubavatar", f.pubavatar).add("privavatar", f.privavatar)
					.add("comment", f.comment).add("country", f.country).close("friend");
		}
		reply.close("friends");
		List<String> games = gamesOf(u);
		reply.open("games", "count", games.size());
		for (String gameindex : page(games, 0, r.number("gamescount", 0))) {
			HubData.game(reply, HubServer.games.get(gameindex));
		}
		return reply.close("games").text();
	}

	/** Most recently played first. */
	static List<String> gamesOf(HubServer.Account a) {
		List<String> list = new ArrayList<String>(a.games.keySet());
		Collections.reverse(list);
		return list;
	}

	/**
	 * keyword holds one or more terms joined by '|'. From the address book a term matches an
	 * e-mail or phone number; otherwise also a uid or part of a username. Each match carries its term.
	 */
	private static String friendSearch(HubServer.Req r, HubServer.Account me) {
		boolean addressBook = r.get("requestfrom").equals("addressbook");
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").add("requestfrom", r.get("requestfrom"));
		List<String[]> found = new ArrayList<String[]>();
		for (String term : r.get("keyword").split("\\|")) {
			term = term.trim();
			for (HubServer.Account u : HubServer.accounts.values()) {
				boolean match = !term.isEmpty() && u != me && (term.equalsIgnoreCase(u.email) || term.equals(u.phone) || !addressBook
						&& (term.equals(u.uid) || u.linked.containsValue(term) || u.nickname.toLowerCase().contains(term.toLowerCase())));
				if (match && found.size() < 50) {
					found.add(new String[] {term, u.uid});
				}
			}
		}
		reply.open("registeredusers", "count", found.size());
		for (String[] f : found) {
			HubServer.Account u = HubServer.accounts.get(f[1]);
			reply.open("registereduser", "keyword", f[0]).add("uid", u.uid).add("nickname", u.nickname).add("pubavatar", u.pubavatar)
					.add("privavatar", u.privavatar).add("comment", u.comment).add("status", status(me, u)).close("registereduser");
		}
		return reply.close("registeredusers").text();
	}

	/** Records an invitation by e-mail (200 for an address that is not one). */
	private static String friendRequestInvite(HubServer.Req r, HubServer.Account me) {
		if (!r.get("email").matches("[^@\\s]+@[^@\\s]+")) {
			return new HubServer.Reply(r).result("200", "the e-mail address is not valid").text();
		}
		me.invites.add(r.get("email"));
		return new HubServer.Reply(r).result("100", "invitation sent").text();
	}

	/** Links an account of another service (requestfrom) to mine, which friend_search then finds. */
	private static String friendRegisterAccount(HubServer.Req r, HubServer.Account me) {
		if (r.get("account").isEmpty()) {
			return new HubServer.Reply(r).result("200", "no account given").text();
		}
		me.linked.put(r.get("requestfrom"), r.get("account"));
		return new HubServer.Reply(r).result("100", "registered").text();
	}

	/** My friends who play the game gameitem names. */
	private static String gameFriendList(HubServer.Req r, HubServer.Account me) {
		List<HubServer.Account> players = new ArrayList<HubServer.Account>();
		for (HubServer.Account f : friendsOf(me)) {
			if (f.games.containsKey(r.get("gameitem"))) {
				players.add(f);
			}
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("friends", "count", players.size());
		for (HubServer.Account f : page(players, r.number("offset", 0), r.number("count", 0))) {
			reply.open("friend", "uid", f.uid).add("nickname", f.nickname).add("pubavatar", f.pubavatar).add("privavatar", f.privavatar)
					.add("comment", f.comment).add("country", f.country).close("friend");
		}
		return reply.close("friends").text();
	}

	/** The games opponentuid has played, most recent first. */
	private static String userGameList(HubServer.Req r) {
		HubServer.Account u = HubServer.accounts.get(r.get("opponentuid"));
		if (u == null) {
			return new HubServer.Reply(r).result("200", "no such user").text();
		}
		List<String> games = gamesOf(u);
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("games", "count", games.size());
		for (String gameindex : page(games, r.number("offset", 0), r.number("count", 0))) {
			HubData.game(reply, HubServer.games.get(gameindex));
		}
		return reply.close("games").text();
	}

	/** The dm.func requests on messaging.example; only the sender and the recipient see a message. */
	static String handleMessage(HubServer.Req r) {
		if (!r.type.matches("dm_write|dm_read|dm_read_confirm|dm_delete")) {
			return null;
		}
		HubServer.Account me = HubServer.signedIn(r);
		if (me == null) {
			return HubServer.badSession(r);
		}
		switch (r.type) {
		case "dm_write": return dmWrite(r, me);
		case "dm_read": return dmRead(r, me);
		default: return dmChange(r, me);
		}
	}

	/**
	 * 200 for an unknown recipient or myself, 220 for a message with no text, item, invite or
	 * image, 230 when the attached image does not match its hash. The message goes via the
	 * sender's game (gameindex) and comes from "hub" when sent with the hub's UI, else "game".
	 */
	private static String dmWrite(HubServer.Req r, HubServer.Account me) {
		HubServer.Account to = HubServer.accounts.get(r.get("recipientuid"));
		if (to == null || to == me) {
			return new HubServer.Reply(r).result("200", "no such recipient").text();
		}
		Message m = new Message();
		m.item = children(r, "gameitem");
		m.invite = m.item == null ? children(r, "gameinvite") : null;
		m.text = r.get("msgcontext");
		if (!r.get("attachedimage").isEmpty()) {
			byte[] png = HubServer.base64(r.get("attachedimage"));
			if (!HubServer.md5(png).equalsIgnoreCase(r.get("attachedimagehash"))) {
				return new HubServer.Reply(r).result("230", "the attached image does not match its hash").text();
			}
			m.image = String.valueOf(HubServer.uploads.size() + 1);
			HubServer.uploads.put(m.image, png);
		}
		if (m.text.isEmpty() && m.item == null && m.invite == null && m.image == null) {
			return new HubServer.Reply(r).result("220", "the message is empty").text();
		}
		m.id = String.valueOf(messages.size() + 1);
		m.sender = me.uid;
		m.recipient = to.uid;
		m.via = r.get("gameindex");
		m.from = r.get("useui").equals("YES") ? "hub" : "game";
		m.date = System.currentTimeMillis();
		messages.put(m.id, m);
		return new HubServer.Reply(r).result("100", "sent").add("msgid", m.id).text();
	}

	private static Map<String, String> children(HubServer.Req r, String name) {
		if (r.all(name).isEmpty()) {
			return null;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Node n = r.all(name).get(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				fields.put(n.getNodeName(), n.getTextContent().trim());
			}
		}
		return fields;
	}

	/**
	 * readtarget picks received, sent or all (none) of my messages, onlyfromgame YES those sent
	 * via the asking game, and readtype: unread (not yet confirmed), unopened_item (an item not
	 * received or an invite not accepted), msgid_list (value: ids joined by '|'), updatetime
	 * (value: written after "yyyy-MM-dd HH:mm:ss") or range (value: "offset|count" of the newest
	 * first list). The answer lists the other users and the games the messages went via.
	 */
	private static String dmRead(HubServer.Req r, HubServer.Account me) {
		String target = r.get("readtarget"), type = r.get("readtype"), value = r.get("value");
		List<String> ids = Arrays.asList(value.split("\\|"));
		long since = HubServer.parseDate(value, Long.MAX_VALUE);
		List<Message> found = new ArrayList<Message>();
		for (Message m : messages.values()) {
			boolean received = m.recipient.equals(me.uid), sent = m.sender.equals(me.uid);
			boolean wanted = !m.deletedBy.contains(me.uid) && (target.equals("received") ? received : target.equals("sent") ? sent : received || sent)
					&& (!r.get("onlyfromgame").equals("YES") || m.via.equals(r.get("gameindex")))
					&& (type.equals("unread") ? received && !m.read
					: type.equals("unopened_item") ? received && (m.item != null && !m.itemReceived || m.invite != null && !m.inviteAccepted)
					: type.equals("msgid_list") ? ids.contains(m.id)
					: !type.equals("updatetime") || m.date > since);
			if (wanted) {
				found.add(0, m);
			}
		}
		if (type.equals("range")) {
			String[] range = value.split("\\D+");
			found = page(found, range.length > 0 && !range[0].isEmpty() ? Integer.parseInt(range[0]) : 0,
					range.length > 1 ? Integer.parseInt(range[1]) : found.size());
		}
		Set<String> users = new LinkedHashSet<String>(), vias = new LinkedHashSet<String>();
		for (Message m : found) {
			users.add(m.sender.equals(me.uid) ? m.recipient : m.sender);
			vias.add(m.via);
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("userlist", "count", users.size());
		for (String uid : users) {
			HubServer.Account u = HubServer.accounts.get(uid);
			reply.open("user", "uid", uid).add("nickname", u.nickname).add("pubavatar", u.pubavatar).add("privavatar", u.privavatar)
					.add("comment", u.comment).add("status", status(me, u)).add("country", u.country).close("user");
		}
		reply.close("userlist").open("viainfolist", "count", vias.size());
		for (String via : vias) {
			HubServer.Game g = HubServer.games.get(via);
			reply.open("viainfo", "viaid", via).add("vianame", g == null ? "Hub" : g.name)
					.add("viaiconurl", HubServer.BASE + "/img/game/" + (g == null ? "hub" : via) + "_icon.png").close("viainfo");
		}
		reply.close("viainfolist").open("messages", "count", found.size());
		for (Message m : found) {
			reply.open("message", "msgid", m.id).add("senderuid", m.sender).add("recipientuid", m.recipient).add("viaid", m.via)
					.add("from", m.from).add("msgcontext", m.text).add("writedate", HubServer.date(m.date)).add("isnew", m.read ? "NO" : "YES")
					.add("attachedimagethumburl", m.image == null ? "" : HubServer.BASE + "/img/upload/" + m.image + "_t50.png")
					.add("attachedimageurl", m.image == null ? "" : HubServer.BASE + "/img/upload/" + m.image + ".png");
			if (m.item != null) {
				attachment(reply.open("gameitem"), m.item, m.item.get("itemappid")).add("wasreceived", m.itemReceived ? "YES" : "NO").close("gameitem");
			} else if (m.invite != null) {
				attachment(reply.open("gameinvite"), m.invite, m.invite.get("gameappid")).add("wasaccepted", m.inviteAccepted ? "YES" : "NO").close("gameinvite");
			}
			reply.close("message");
		}
		return reply.close("messages").text();
	}

	/** The fields as sent, with download and app links for the app they name. */
	private static HubServer.Reply attachment(HubServer.Reply reply, Map<String, String> fields, String appid) {
		String download = "";
		for (HubServer.Game g : HubServer.games.values()) {
			download = g.appid.equals(appid) ? HubServer.BASE + "/page/game/" + g.gameindex + ".html" : download;
		}
		for (Map.Entry<String, String> f : fields.entrySet()) {
			if (!f.getKey().matches("downloadurl|appurl|wasaccepted")) {
				reply.add(f.getKey(), f.getValue());
			}
		}
		String appurl = fields.containsKey("appurl") && !fields.get("appurl").isEmpty() ? fields.get("appurl") : appid == null || appid.isEmpty() ? "" : "market://details?id=" + appid;
		return reply.add("downloadurl", fields.containsKey("downloadurl") && !fields.get("downloadurl").isEmpty() ? fields.get("downloadurl") : download)
				.add("appurl", appurl);
	}

	/**
	 * dm_read_confirm (msg_read marks messages read and their items received, invite_accept
	 * accepts their invites; only for the recipient) and dm_delete (for either side). Every id
	 * of msgidlist must name such a message, else 200 and nothing changes.
	 */
	private static String dmChange(HubServer.Req r, HubServer.Account me) {
		List<Message> list = new ArrayList<Message>();
		for (String id : r.get("msgidlist").split("\\|")) {
			Message m = messages.get(id.trim());
			boolean mine = m != null && !m.deletedBy.contains(me.uid)
					&& (m.recipient.equals(me.uid) || r.type.equals("dm_delete") && m.sender.equals(me.uid));
			if (!mine) {
				return new HubServer.Reply(r).result("200", "no such message: " + id).text();
			}
			list.add(m);
		}
		String confirm = r.get("confirmtype");
		if (r.type.equals("dm_read_confirm") && !confirm.matches("msg_read|invite_accept")) {
			return new HubServer.Reply(r).result("220", "unknown confirm type " + confirm).text();
		}
		for (Message m : list) {
			if (r.type.equals("dm_delete")) {
				m.deletedBy.add(me.uid);
			} else if (confirm.equals("msg_read")) {
				m.read = true;
				m.itemReceived = m.item != null;
			} else {
				m.read = true;
				m.inviteAccepted = m.invite != null;
			}
		}
		return new HubServer.Reply(r).result("100", "success").text();
	}
}
