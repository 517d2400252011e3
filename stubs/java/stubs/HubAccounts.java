/*
 * Part of the hub server stand-in (see HubServer): the auth.func and account.func requests of
 * RosemaryWSAuth and RosemaryWSAccount. Passwords arrive as the client's MD5 hex and are kept so.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class HubAccounts {
	/** Public avatar categories and how many avatars each holds. */
	private static final String[] CATEGORIES = {"basic", "sports", "fantasy"};
	private static final int[] CATEGORY_SIZES = {6, 4, 4};

	private HubAccounts() {
	}

	static String handle(HubServer.Req r) {
		switch (r.type) {
		case "login": return login(r);
		case "sessionkey_login": return sessionKeyLogin(r);
		case "sessionkey_refresh": return sessionKeyRefresh(r);
		case "logout": return logout(r);
		case "join_check_info": return joinCheckInfo(r);
		case "join": return join(r);
		case "modify_option_info": return modifyOptionInfo(r);
		case "temp_username": return tempUsername(r);
		case "temp_join": return tempJoin(r);
		case "userinfo": return userInfo(r);
		case "public_avatar_list": return publicAvatarList(r);
		case "account_info_modify": return accountInfoModify(r);
		case "public_avatar_modify": return publicAvatarModify(r);
		case "private_avatar_modify": return privateAvatarModify(r);
		case "account_search_uid": return accountSearchUid(r);
		default: return null;
		}
	}

	/** id is the nickname or the e-mail; 200 for an unknown id, 210 for a wrong password. */
	private static String login(HubServer.Req r) {
		HubServer.Account a = HubServer.byName(r.get("id"));
		if (a == null) {
			return new HubServer.Reply(r).result("200", "no account with this id").text();
		}
		if (!a.password.equalsIgnoreCase(r.get("password"))) {
			return new HubServer.Reply(r).result("210", "wrong password").text();
		}
		HubServer.played(a, r);
		String[] session = HubServer.openSession(a, r.get("udid"));
		return profile(r, a, session[0], session[1]);
	}

	private static String sessionKeyLogin(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		HubServer.played(a, r);
		return profile(r, a, r.get("did"), r.get("sessionkey"));
	}

	private static String profile(HubServer.Req r, HubServer.Account a, String did, String sessionKey) {
		return new HubServer.Reply(r).result("100", "success").add("sessionkey", sessionKey).add("uid", a.uid).add("did", did)
				.add("email", a.email).add("nickname", a.nickname).add("phonenumber", a.phone).add("country", a.country)
				.add("pubavatar", a.pubavatar).add("privavatar", a.privavatar).add("comment", a.comment).add("auth", a.auth)
				.add("cash", "0").add("birthday", a.birthday).add("gender", a.gender).add("bloodtype", a.bloodtype)
				.add("customdata", r.get("customdata")).add("market", r.get("platform")).text();
	}

	/** A new key replaces the old one, which is refused from then on. */
	private static String sessionKeyRefresh(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		String key = HubServer.token();
		HubServer.sessions.put(a.uid + "|" + r.get("did"), key);
		return new HubServer.Reply(r).result("100", "success").add("sessionkey", key).text();
	}

	private static String logout(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		HubServer.sessions.remove(a.uid + "|" + r.get("did"));
		a.status = "off";
		return new HubServer.Reply(r).result("100", "success").text();
	}

	/** 100 when the e-mail or nickname is free, 210 when an account already uses it. */
	private static String joinCheckInfo(HubServer.Req r) {
		String check = r.get("checktype");
		if (!check.equals("email") && !check.equals("nickname")) {
			return new HubServer.Reply(r).result("200", "unknown check type " + check).text();
		}
		HubServer.Account a = HubServer.byName(r.get("value"));
		boolean used = a != null && (check.equals("email") ? a.email : a.nickname).equalsIgnoreCase(r.get("value"));
		return used ? new HubServer.Reply(r).result("210", "this " + check + " is already in use").text()
				: new HubServer.Reply(r).result("100", "available").text();
	}

	/**
	 * Field errors answer 220 with one error element each ("code|message"); a guest account named
	 * by tempuid becomes the joined account and keeps its uid, friends and games.
	 */
	private static String join(HubServer.Req r) {
		String nickname = r.get("nickname"), email = r.get("email");
		List<String[]> errors = new ArrayList<String[]>();
		if (nickname.isEmpty()) {
			errors.add(new String[] {"223", "a username is required"});
		} else if (HubServer.byName(nickname) != null) {
			errors.add(new String[] {"222", "this username is already in use"});
		}
		if (!email.contains("@")) {
			errors.add(new String[] {"224", "the e-mail address is not valid"});
		} else if (HubServer.byName(email) != null) {
			errors.add(new String[] {"221", "this e-mail address is already in use"});
		}
		if (r.get("password").isEmpty()) {
			errors.add(new String[] {"225", "a password is required"});
		}
		if (!errors.isEmpty()) {
			HubServer.Reply reply = new HubServer.Reply(r).result("220", "join refused").open("errors");
			for (String[] e : errors) {
				reply.add("error", e[0] + "|" + e[1], "code", e[0]);
			}
			return reply.close("errors").text();
		}
		HubServer.Account guest = HubServer.accounts.get(r.get("tempuid"));
		HubServer.Account a;
		if (guest != null && guest.temp) {
			a = guest;
			a.nickname = nickname;
			a.password = r.get("password");
			a.temp = false;
		} else {
			a = HubServer.newAccount(nickname, r.get("password"));
		}
		a.email = email;
		a.age = r.get("age");
		HubServer.played(a, r);
		return new HubServer.Reply(r).result("100", "joined").add("uid", a.uid).text();
	}

	/** The join page's second step: names the account by nickname and password. */
	private static String modifyOptionInfo(HubServer.Req r) {
		HubServer.Account a = HubServer.byName(r.get("nickname"));
		if (a == null) {
			return new HubServer.Reply(r).result("200", "no account with this username").text();
		}
		if (!a.password.equalsIgnoreCase(r.get("password"))) {
			return new HubServer.Reply(r).result("210", "wrong password").text();
		}
		if (!r.get("birthday").isEmpty()) {
			a.birthday = r.get("birthday");
		}
		if (!r.get("gender").isEmpty()) {
			a.gender = r.get("gender");
		}
		if (!r.get("phonenumber").isEmpty()) {
			a.phone = r.get("phonenumber");
		}
		if (r.get("country").length() == 2) {
			a.country = r.get("country").toUpperCase();
		}
		if (publicAvatars().contains(r.get("pubavatar"))) {
			a.pubavatar = r.get("pubavatar");
		}
		return new HubServer.Reply(r).result("100", "saved").text();
	}

	/** Proposes a username no account uses yet. */
	private static String tempUsername(HubServer.Req r) {
		int n = HubServer.accounts.size() + 1;
		while (HubServer.byName("user" + n) != null) {
			n++;
		}
		return new HubServer.Reply(r).result("100", "success").add("tempid", "user" + n).text();
	}

	/** A guest account named after its uid, with the password the client made up. */
	private static String tempJoin(HubServer.Req r) {
		if (r.get("password").isEmpty()) {
			return new HubServer.Reply(r).result("200", "a password is required").text();
		}
		HubServer.Account a = HubServer.newAccount("", r.get("password"));
		a.nickname = "guest" + a.uid;
		a.temp = true;
		a.age = r.get("age");
		HubServer.played(a, r);
		return new HubServer.Reply(r).result("100", "success").add("uid", a.uid).add("nickname", a.nickname).text();
	}

	/** The account that last logged in on this udid. */
	private static String userInfo(HubServer.Req r) {
		HubServer.Account a = HubServer.accounts.get(HubServer.lastLogin.get(r.get("udid")));
		if (a == null) {
			return new HubServer.Reply(r).result("200", "nobody has logged in on this device").text();
		}
		return new HubServer.Reply(r).result("100", "success").add("nickname", a.nickname).add("email", a.email).text();
	}

	static List<String> publicAvatars() {
		List<String> urls = new ArrayList<String>();
		for (int c = 0; c < CATEGORIES.length; c++) {
			for (int i = 1; i <= CATEGORY_SIZES[c]; i++) {
				urls.add(HubServer.BASE + "/img/avatar/" + CATEGORIES[c] + "_" + i + "_m.png");
			}
		}
		return urls;
	}

	private static String publicAvatarList(HubServer.Req r) {
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("categories", "count", publicAvatars().size());
		for (int c = 0; c < CATEGORIES.length; c++) {
			reply.open("category", "name", CATEGORIES[c], "count", CATEGORY_SIZES[c]);
			for (String url : publicAvatars()) {
				if (url.startsWith(HubServer.BASE + "/img/avatar/" + CATEGORIES[c] + "_")) {
					reply.add("pubavatar", url);
				}
			}
			reply.close("category");
		}
		return reply.close("categories").text();
	}

	/**
	 * modifytype is HubAccountInfoType's code. E-mail (1) and password (2) need the current
	 * password's MD5 in modifyvalue2 (210 when wrong); a value the field cannot take gets 220, a
	 * username or e-mail another account uses 230.
	 */
	private static String accountInfoModify(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		String type = r.get("modifytype"), value = r.get("modifyvalue1");
		HubServer.Reply refused = new HubServer.Reply(r).add("modifytype", type);
		if ((type.equals("1") || type.equals("2")) && !a.password.equalsIgnoreCase(r.get("modifyvalue2"))) {
			return refused.result("210", "wrong password").text();
		}
		HubServer.Account other = HubServer.byName(value);
		switch (type) {
		case "1":
			if (!value.contains("@")) {
				return refused.result("220", "the e-mail address is not valid").text();
			}
			if (other != null && other != a) {
				return refused.result("230", "this e-mail address is already in use").text();
			}
			a.email = value;
			break;
		case "2":
			if (value.isEmpty()) {
				return refused.result("220", "a password is required").text();
			}
			a.password = value;
			value = "";
			break;
		case "3":
			if (value.isEmpty()) {
				return refused.result("220", "a username is required").text();
			}
			if (other != null && other != a) {
				return refused.result("230", "this username is already in use").text();
			}
			a.nickname = value;
			break;
		case "4":
			if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return refused.result("220", "the birthday must read yyyy-MM-dd").text();
			}
			a.birthday = value;
			break;
		case "5":
			if (!value.matches("[A-Za-z]{2}")) {
				return refused.result("220", "the country must be a two-letter code").text();
			}
			a.country = value = value.toUpperCase();
			break;
		case "7": a.phone = value; break;
		case "8": a.comment = value; break;
		case "9":
			if (!value.matches("[012]")) {
				return refused.result("220", "auth must be 0, 1 or 2").text();
			}
			a.auth = value;
			break;
		case "10":
			if (!value.matches("[UMF]")) {
				return refused.result("220", "gender must be U, M or F").text();
			}
			a.gender = value;
			break;
		case "11":
			if (!value.matches("U|A|B|O|AB")) {
				return refused.result("220", "blood type must be U, A, B, O or AB").text();
			}
			a.bloodtype = value;
			break;
		default:
			return refused.result("200", "unknown modify type " + type).text();
		}
		return new HubServer.Reply(r).result("100", "saved").add("modifytype", type).add("modifyvalue", value).text();
	}

	/** Only an avatar of the public list can be chosen (240 otherwise). */
	private static String publicAvatarModify(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		if (!publicAvatars().contains(r.get("pubavatar"))) {
			return new HubServer.Reply(r).result("240", "not a public avatar").text();
		}
		a.pubavatar = r.get("pubavatar");
		return new HubServer.Reply(r).result("100", "saved").add("pubavatar", a.pubavatar).add("privavatar", a.privavatar).text();
	}

	/**
	 * avatar is Base64 and avatarhash the MD5 of its bytes (230 when they differ). "url" makes a
	 * public avatar URL the private avatar (240 for any other URL); "image" stores the private
	 * avatar and "public" the public one; either way the new URL comes back as privavatar.
	 */
	private static String privateAvatarModify(HubServer.Req r) {
		HubServer.Account a = HubServer.signedIn(r);
		if (a == null) {
			return HubServer.badSession(r);
		}
		byte[] data = HubServer.base64(r.get("avatar"));
		String type = r.get("avatartype");
		HubServer.Reply reply = new HubServer.Reply(r).add("avatartype", type);
		if (data.length == 0 || !HubServer.md5(data).equalsIgnoreCase(r.get("avatarhash"))) {
			return reply.result("230", "the avatar does not match its hash").text();
		}
		String url;
		if (type.equals("url")) {
			url = new String(data, StandardCharsets.UTF_8);
			if (!publicAvatars().contains(url) && !url.equals(a.pubavatar)) {
				return reply.result("240", "not a public avatar URL").text();
			}
			a.privavatar = url;
		} else if (type.equals("image") || type.equals("public")) {
			String id = String.valueOf(HubServer.uploads.size() + 1);
			HubServer.uploads.put(id, data);
			url = HubServer.BASE + "/img/upload/" + id + "_m.png";
			if (type.equals("image")) {
				a.privavatar = url;
			} else {
				a.pubavatar = url;
			}
		} else {
			return reply.result("220", "unknown avatar type " + type).text();
		}
		return reply.result("100", "saved").add("privavatar", url).text();
	}

	/** searchuid is uids joined by '|'; unknown uids are left out. */
	private static String accountSearchUid(HubServer.Req r) {
		if (HubServer.signedIn(r) == null) {
			return HubServer.badSession(r);
		}
		List<HubServer.Account> found = new ArrayList<HubServer.Account>();
		for (String uid : r.get("searchuid").split("\\|")) {
			if (HubServer.accounts.containsKey(uid.trim())) {
				found.add(HubServer.accounts.get(uid.trim()));
			}
		}
		HubServer.Reply reply = new HubServer.Reply(r).result("100", "success").open("users", "count", found.size());
		for (HubServer.Account u : found) {
			reply.open("user", "uid", u.uid).add("nickname", u.nickname).add("email", u.email).add("avatar", u.pubavatar)
					.add("country", u.country).add("gender", u.gender).close("user");
		}
		return reply.close("users").text();
	}
}
