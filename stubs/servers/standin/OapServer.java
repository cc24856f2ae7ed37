/*
 * Stand-in, not the product: the organisation (OAP) server the program calls at Configuration's OAP
 * base (oap.example): passport login by password, cookie or ticket, /passport/check and /currentuser;
 * users, friend groups, friends and follows; groups, discussions and their members; units,
 * departments, classes, organisation binding and join requests; apps, badges and the SMS and score
 * apps' pages (m/sms, m/score); app/ver and the release downloads from UpdateCheck; avatars, "show"
 * photos and app icons; SMS sending and its records (each recipient gets the SMS app's message through
 * the chat stand-in; an SMS back to a sender is a reply to their last one); the unit notice list (from NoticeServer);
 * password change; personal tags; flowers, coins and photo praise (the microblog stand-in's data, so
 * both hosts agree; the follows too are one list with the microblog's). Works on the data of Org (seed.json). Album,
 * share-file and team-file paths that reach this host go to FileServer. Errors are HTTP statuses with {"code","msg"}:
 * 401 no or unknown session, 403 forbidden, 404 unknown id, 415 sync version too old.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.Org.App;
import standin.Org.Dept;
import standin.Org.Group;
import standin.Org.Unit;
import standin.Org.User;

/**
 * Each request goes through answer, which sends a returned byte array or JSON, sends nothing for
 * null, maps a Req.Fail to its status and any other exception to 500. route(path, TOPS) cuts the
 * path down to start at its first known segment, and a path with none goes to FileServer. Friend,
 * flower, score and praise calls take the microblog server's lock before Org's, while all other
 * calls hold Org's lock alone. Past the sessionless calls, a session comes from the request's sid
 * candidates. The friend-group and left-group stamps kept here raise the versions that
 * user/infoupdate reports.
 */
final class OapServer implements HttpHandler {
	private static final Set<String> TOPS = new HashSet<String>(Arrays.asList("passport", "user", "friend",
			"group", "discussion", "unit", "class", "org", "app", "face", "show", "msg", "news", "contacts", "tag", "flower",
			"score", "praise", "m", "download"));

	private final Org org = Org.get();
	private final FileServer files;
	/** smsid -> {sender, body, time, recipients[]}. */
	private final Map<String, JSONObject> sms = new LinkedHashMap<String, JSONObject>();
	/** fid -> uids who asked fid to be their friend. */
	private final Map<Long, Set<Long>> friendApplies = new LinkedHashMap<Long, Set<Long>>();
	private final Map<Long, JSONObject> clubApplies = new LinkedHashMap<Long, JSONObject>();
	private final List<JSONObject> joinRequests = new ArrayList<JSONObject>();
	private static final int FOLLOW_LIMIT = 500;

	OapServer(FileServer files) {
		this.files = files;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		answer(r, () -> {
			String p = route(r.path, TOPS);
			// flowers, coins, praise and follows are the microblog's too: its lock first, as its own handler takes both
			Object first = p != null && p.matches("(flower|score|praise|friend)/.*") ? MicroblogServer.start() : org;
			synchronized (first) {
				synchronized (org) {
					return route(r);
				}
			}
		});
	}

	/** Answers r with what work gives: bytes, JSON, or nothing (work answered); a failure with its status. */
	static void answer(Req r, java.util.concurrent.Callable<Object> work) throws IOException {
		try {
			Object out = work.call();
			if (out instanceof byte[]) {
				FileServer.sendBytes(r, (byte[]) out);
			} else if (out != null) {
				r.sendJson(out);
			}
		} catch (Req.Fail f) {
			r.sendFail(f.status, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			r.sendFail(500, String.valueOf(e));
		}
	}

	/** The path from its first known segment: a base with a prefix folder works too. */
	static String route(String path, Set<String> tops) {
		String[] seg = path.split("/");
		for (int i = 0; i < seg.length; i++) {
			if (tops.contains(seg[i])) {
				StringBuilder sb = new StringBuilder();
				for (int j = i; j < seg.length; j++) {
					sb.append(j > i ? "/" : "").append(seg[j]);
				}
				return sb.toString();
			}
		}
		return null;
	}

	private Object route(Req r) throws Exception {
		String p = route(r.path, TOPS);
		if (p == null) {
			return files.route(r);
		}
		JSONObject b = r.json();
		// calls that need no session
		if (p.equals("passport/login") || p.equals("passport/logincookie")) {
			return login(b);
		} else if (p.equals("passport/loginticket")) {
			return loginTicket(b);
		} else if (p.equals("face")) {
			User u = user(r.ql("uid", 0));
			return u.face != null ? u.face : FileServer.png(0x3a7bd5 + (int) (u.uid % 7) * 0x101010, 100);
		} else if (p.equals("app/menuicon")) {
			App app = org.apps.get((int) r.ql("appid", 0));
			if (app == null) {
				throw new Req.Fail(404, "no such app");
			}
			return FileServer.png(0x2e8b57 + app.appid * 0x0a0a, 64);
		} else if (p.equals("app/typeicon")) {
			return FileServer.png(0xe8a33d + (r.q("code").hashCode() & 0x3f), 64);
		} else if (p.equals("group/gimg")) {
			group(r.ql("gid", 0), false);
			return FileServer.png(0x8e44ad, 64);
		} else if (p.equals("app/ver")) {
			// releases are the update-check stand-in's data
			UpdateCheck.get().handle(r.ex);
			return null;
		} else if (p.startsWith("gshare/")) {
			return files.route(r);
		} else if (p.startsWith("download/")) {
			byte[] apk = UpdateCheck.get().download(p.substring(p.indexOf('/') + 1));
			if (apk == null) {
				throw new Req.Fail(404, "no such file");
			}
			r.send(200, "application/vnd.android.package-archive", apk);
			return null;
		} else if (p.equals("unit/servicesim")) {
			// the applicant of 申请审核 has no account: the request is kept as sent
			if (b.optString("msg").trim().isEmpty()) {
				throw new Req.Fail(405, "msg needed");
			}
			joinRequests.add(o("appid", b.optInt("appid"), "code", b.optString("code"), "msg", b.optString("msg")));
			return o();
		} else if (p.startsWith("m/")) {
			appPage(p, r);
			return null;
		}
		Org.Session s = session(r);
		User me = org.users.get(s.uid);
		if (p.startsWith("passport/")) {
			return passport(p, s, me, b);
		} else if (p.equals("org/userbind")) {
			return bind(s, b);
		} else if (p.equals("user/list")) {
			// every member record (identity) the account holds
			JSONArray list = new JSONArray();
			for (User u : org.users.values()) {
				Unit unit = org.units.get(u.unit);
				if (u.account.equals(s.account) && (r.ql("unitid", -1) <= 0 || u.unit == r.ql("unitid", -1))) {
					list.put(o("uid", u.uid, "username", u.name, "type", u.type, "workid", u.workid, "studentid", u.studentid,
							"duty", u.duty, "mobilephone", u.mobile, "email", u.email, "sysavatar", u.sysavatar, "unitid", u.unit,
							"unitname", unit.name, "unittype", unit.unittype));
				}
			}
			return o("bind_users", list);
		} else if (p.equals("org/userbindapply")) {
			Unit unit = org.units.get((int) b.optLong("unitid"));
			if (unit == null) {
				throw new Req.Fail(404, "no such unit");
			}
			if (b.optString("username").trim().isEmpty() || b.optString("mobilephone").trim().isEmpty()) {
				throw new Req.Fail(405, "username and mobilephone needed");
			}
			joinRequests.add(o("account", s.account, "unitid", unit.unitid, "classid", b.optLong("classid"), "username",
					b.optString("username"), "mobilephone", b.optString("mobilephone"), "applydesc", b.optString("applydesc")));
			return o();
		} else if (p.equals("unit/search")) {
			// an account with no member record searches the unit it will join
			return unit(p, r, me);
		}
		if (me == null) {
			throw new Req.Fail(403, "account not bound to a member");
		}
		if (p.startsWith("user/")) {
			return user(p, r, me, b);
		} else if (p.startsWith("friend/")) {
			return friend(p, r, me, b);
		} else if (p.startsWith("group/")) {
			return group(p, r, me, b);
		} else if (p.startsWith("discussion/")) {
			return discussion(p, r, me, b);
		} else if (p.startsWith("unit/") || p.startsWith("class/")) {
			return unit(p, r, me);
		} else if (p.startsWith("app/")) {
			return app(p, r, me);
		} else if (p.startsWith("face/") || p.startsWith("show")) {
			return image(p, r, me, b);
		} else if (p.startsWith("msg/")) {
			return msg(p, r, me, b);
		} else if (p.startsWith("tag/")) {
			return tag(p, r, me, b);
		} else if (p.startsWith("flower/") || p.startsWith("score/") || p.startsWith("praise/")) {
			return blogData(p, r, me, b);
		} else if (p.equals("news/notifylist")) {
			// the notices are the notice stand-in's data
			return NoticeServer.notifyList(me.uid, (int) r.ql("start", 0), (int) r.ql("size", 20));
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	private Org.Session session(Req r) {
		for (String sid : r.sidCandidates()) {
			Org.Session s = org.session(sid);
			if (s != null) {
				return s;
			}
		}
		throw new Req.Fail(401, "no session");
	}

	// ---- passport

	private JSONObject passportReply(Org.Session s, String account) {
		User u = org.users.get(s.uid);
		return o("uap_sid", s.sid, "sid", s.sid, "uap_uid", s.uid, "uid", s.uid, "unitid", u == null ? 0 : u.unit, "ticket",
				org.newTicket(account), "username", u == null ? account : u.name);
	}

	/** Password login (account, password) or cookie login (the passport's cookie). */
	private JSONObject login(JSONObject b) {
		String account = b.optString("account", b.optString("username"));
		if (b.has("cookie")) {
			if (b.optString("cookie").trim().isEmpty()) {
				throw new Req.Fail(400, "cookie needed");
			}
			account = PassportServer.accountOfCookie(b.optString("cookie"));
			if (account == null) {
				throw new Req.Fail(403, "cookie not valid");
			}
		} else if (org.checkAccount(account, b.optString("password")) == null) {
			throw new Req.Fail(403, "account or password wrong");
		}
		Org.Session s = org.openSession(account);
		pickIdentity(s, b);
		return passportReply(s, account);
	}

	private JSONObject loginTicket(JSONObject b) {
		String account = org.tickets.get(b.optString("ticket"));
		if (account == null) {
			throw new Req.Fail(404, "ticket not valid");
		}
		Org.Session s = org.openSession(account);
		pickIdentity(s, b);
		return passportReply(s, account);
	}

	/** An explicit (unitid, uid) identity must be the account's own. */
	private void pickIdentity(Org.Session s, JSONObject b) {
		long uid = b.optLong("uid", 0);
		int unitid = b.optInt("unitid", 0);
		if (uid > 0 || unitid > 0) {
			User u = org.users.get(uid > 0 ? uid : s.uid);
			if (u == null || !s.account.equals(u.account) || (unitid > 0 && u.unit != unitid)) {
				org.sessions.remove(s.sid);
				throw new Req.Fail(403, "identity not the account's");
			}
			s.uid = u.uid;
		}
	}

	private Object passport(String p, Org.Session s, User me, JSONObject b) {
		if (p.equals("passport/check")) {
			return o("uap_sid", s.sid, "uid", s.uid, "uap_uid", s.uid, "unitid", me == null ? 0 : me.unit);
		} else if (p.equals("passport/currentuser")) {
			JSONObject cur = me == null ? o("uid", 0, "unitid", 0) : userFull(me);
			boolean admin = false;
			if (me != null) {
				for (Dept d : org.depts.values()) {
					admin |= d.manager == me.uid && d.parentid == 0 && d.unitid == me.unit;
				}
			}
			put(cur, "isadmin", admin ? 1 : 0);
			return cur;
		} else if (p.equals("passport/logout")) {
			org.sessions.remove(s.sid);
			return o();
		} else if (p.equals("passport/changeuser")) {
			pickIdentity(s, b);
			return o("uid", s.uid, "unitid", org.users.get(s.uid) == null ? 0 : org.users.get(s.uid).unit);
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	private Object bind(Org.Session s, JSONObject b) {
		User rec = null;
		for (User u : org.users.values()) {
			if (!u.authcode.isEmpty() && u.authcode.equals(b.optString("authcode"))) {
				rec = u;
			}
		}
		if (rec == null) {
			throw new Req.Fail(404, "no such activation code");
		}
		Unit unit = org.units.get(rec.unit);
		if (b.optInt("query", -1) == 1) {
			return o("unit_id", unit.unitid, "unit_name", unit.name, "unit_shortname", unit.shortname, "unit_master", "",
					"unit_code", unit.code, "unit_type", unit.unittype);
		}
		if (!rec.account.isEmpty()) {
			throw new Req.Fail(403, "already bound");
		}
		// the record becomes one more identity of the account
		String[] loose = org.looseAccounts.remove(s.account);
		rec.password = loose != null ? loose[0] : org.byAccount(s.account).password;
		rec.account = s.account;
		rec.authcode = "";
		rec.updatetime = org.tick();
		s.uid = rec.uid;
		return userFull(rec);
	}

	// ---- users

	private Object user(String p, Req r, User me, JSONObject b) {
		if (p.equals("user/info")) {
			return userFull(user(r.ql("uid", me.uid)));
		} else if (p.equals("user/infoext")) {
			User u = user(r.ql("uid", me.uid));
			return new JSONArray().put(o("gender", u.gender, "fax", "", "birthday", u.birthday, "blood", "", "site", "",
					"description", u.duty, "postcode", "", "addr", org.units.get(u.unit).name, "emails",
					new JSONArray().put(u.email)));
		} else if (p.equals("user/listinfo")) {
			JSONArray list = new JSONArray();
			for (String id : r.q("uid").split(",")) {
				User u = org.users.get(parseLong(id));
				if (u != null) {
					list.put(userFull(u));
				}
			}
			return o("users", list);
		} else if (p.equals("user/infoupdate")) {
			long friends = org.base, grps = org.base;
			for (Org.Tag t : org.tagsOf(me.uid)) {
				friends = Math.max(friends, tagVersion(t));
			}
			for (Group g : org.groups.values()) {
				if (g.members.containsKey(me.uid)) {
					grps = Math.max(grps, g.updatetime);
				}
			}
			if (leftStamp.containsKey(me.uid)) {
				grps = Math.max(grps, leftStamp.get(me.uid));
			}
			return o("updatetime", me.updatetime, "friend_updatetime", friends, "group_updatetime", grps);
		} else if (p.equals("user/modi")) {
			modify(me, b);
			return o();
		} else if (p.equals("user/search")) {
			JSONArray list = new JSONArray();
			for (User u : org.users.values()) {
				if (match(r.q("username"), u.name) && match(r.q("workid"), u.workid) && match(r.q("studentid"), u.studentid)
						&& match(r.q("mobilephone"), u.mobile) && match(r.q("email"), u.email)) {
					list.put(userFull(u));
				}
			}
			return o("users", list);
		} else if (p.equals("user/unitlist")) {
			JSONArray list = new JSONArray();
			if (r.ql("issub", 1) == 0 && r.ql("unitid", 0) > 0) {
				for (int child : unit((int) r.ql("unitid", 0)).children) {
					list.put(unitTree(org.units.get(child), false));
				}
			} else {
				list.put(unitTree(org.units.get(me.unit), true));
			}
			return o("uid", me.uid, "units", list);
		} else if (p.equals("user/modipwd")) {
			if (!Org.passwordMatches(me.password, b.optString("oldpassword"))) {
				throw new Req.Fail(403, "原密码错误");
			}
			String pwd = b.optString("newpassword");
			if (pwd.isEmpty() || !pwd.equals(b.optString("repeatpassword"))) {
				throw new Req.Fail(400, "两次输入的新密码不一致");
			}
			// the account's password: each member record of the account signs in with it
			for (User u : org.users.values()) {
				if (u.account.equals(me.account)) {
					u.password = pwd;
				}
			}
			return o();
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	/** Sets the user's signature, birthday, mobilephone and email that b carries (user/modi, or the microblog's profile). */
	void modify(User me, JSONObject b) {
		for (String k : new String[] { "signature", "birthday", "mobilephone", "email" }) {
			if (b.has(k)) {
				String v = b.optString(k);
				if (k.equals("signature")) {
					me.signature = v;
				} else if (k.equals("birthday")) {
					me.birthday = v;
				} else if (k.equals("mobilephone")) {
					me.mobile = v;
				} else {
					me.email = v;
				}
			}
		}
		me.updatetime = org.tick();
	}

	private static boolean match(String want, String have) {
		return want.isEmpty() || (have != null && have.contains(want));
	}

	JSONObject userFull(User u) {
		Unit unit = org.units.get(u.unit);
		JSONArray depts = new JSONArray();
		for (int d : u.depts) {
			depts.put(d);
		}
		return o("uid", u.uid, "uap_uid", u.uid, "username", u.name, "nickname", u.nickname, "signature", u.signature,
				"joindate", u.joindate, "gender", u.gender, "telephone", u.telephone, "mobilephone", u.mobile, "email",
				u.email, "updatetime", u.updatetime, "workid", u.workid, "duty", u.duty, "type", u.type, "isactive", 1,
				"sysavatar", u.sysavatar, "studentid", u.studentid, "birthday", u.birthday, "depts", depts, "unitid",
				u.unit, "unitname", unit == null ? "" : unit.name, "unitshortname", unit == null ? "" : unit.shortname,
				"spell1", u.account, "spell2", u.account.isEmpty() ? "" : u.account.substring(0, 1));
	}

	private User user(long uid) {
		User u = org.users.get(uid);
		if (u == null) {
			throw new Req.Fail(404, "no such user " + uid);
		}
		return u;
	}

	// ---- friend groups, friends, follows

	private long tagVersion(Org.Tag t) {
		long v = org.base;
		for (long fid : t.follows.keySet()) {
			User u = org.users.get(fid);
			v = Math.max(v, u == null ? 0 : u.updatetime);
		}
		for (long fid : t.friends.keySet()) {
			User u = org.users.get(fid);
			v = Math.max(v, u == null ? 0 : u.updatetime);
		}
		return Math.max(v, tagStamp.containsKey(t) ? tagStamp.get(t) : 0);
	}

	private final Map<Org.Tag, Long> tagStamp = new LinkedHashMap<Org.Tag, Long>();

	private void touch(Org.Tag t) {
		tagStamp.put(t, org.tick());
	}

	private Object friend(String p, Req r, User me, JSONObject b) throws IOException {
		if (p.equals("friend/list")) {
			JSONArray list = new JSONArray();
			for (Org.Tag t : org.tagsOf(me.uid)) {
				list.put(o("tagid", t.tagid, "tagname", t.name));
			}
			return o("data", list);
		} else if (p.equals("friend/listmember")) {
			Org.Tag t = myTag(me, (int) r.ql("tagid", 0));
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Map.Entry<Long, String> e : t.friends.entrySet()) {
				all.add(friendJson(e.getKey(), e.getValue()));
			}
			if (r.ql("getfollow", 0) == 1) {
				for (Map.Entry<Long, String> e : t.follows.entrySet()) {
					if (!t.friends.containsKey(e.getKey())) {
						all.add(friendJson(e.getKey(), e.getValue()));
					}
				}
			}
			int pos = (int) r.ql("pos", 0);
			int size = (int) r.ql("size", 20);
			return o("total", all.size(), "tags", o("friends", new JSONArray(page(all, pos, size))));
		} else if (p.equals("friend/add")) {
			String title = b.optString("tagtitle").trim();
			if (title.isEmpty()) {
				throw new Req.Fail(405, "tagtitle needed");
			}
			int max = 0;
			for (Org.Tag t : org.tagsOf(me.uid)) {
				max = Math.max(max, t.tagid);
			}
			Org.Tag t = org.tag(me.uid, max + 1, true);
			t.name = title;
			touch(t);
			return o("tagid", t.tagid);
		} else if (p.equals("friend/modi")) {
			Org.Tag t = myTag(me, b.optInt("tagid"));
			if (!b.optString("tagname").isEmpty()) {
				t.name = b.optString("tagname");
			}
			touch(t);
			return o();
		} else if (p.equals("friend/del")) {
			Org.Tag t = myTag(me, b.optInt("tagid"));
			if (t.tagid == 0) {
				throw new Req.Fail(403, "the default group stays");
			}
			Org.Tag def = org.tag(me.uid, 0, true);
			def.friends.putAll(t.friends);
			def.follows.putAll(t.follows);
			org.tags.remove(t);
			touch(def);
			return o();
		}
		long fid = b.optLong("fid");
		if (p.equals("friend/friendapply")) {
			user(fid);
			if (fid == me.uid) {
				throw new Req.Fail(403, "cannot befriend yourself");
			}
			if (findFriend(me.uid, fid) != null) {
				throw new Req.Fail(405, "already friends");
			}
			Set<Long> from = friendApplies.get(fid);
			if (from == null) {
				friendApplies.put(fid, from = new HashSet<Long>());
			}
			from.add(me.uid);
			return o();
		} else if (p.equals("friend/friendagree")) {
			Set<Long> from = friendApplies.get(me.uid);
			if (from == null || !from.remove(fid)) {
				throw new Req.Fail(404, "no request from " + fid);
			}
			Org.Tag mine = myTag(me, b.optInt("tagid", 0));
			mine.friends.put(fid, "");
			touch(mine);
			Org.Tag theirs = org.tag(fid, 0, true);
			theirs.friends.put(me.uid, "");
			touch(theirs);
			return o();
		} else if (p.equals("friend/friendmodi")) {
			Org.Tag t = findFriend(me.uid, fid);
			if (t == null) {
				throw new Req.Fail(404, "not a friend");
			}
			boolean follow = !t.friends.containsKey(fid);
			String note = (follow ? t.follows : t.friends).get(fid);
			if (b.has("comment")) {
				note = b.optString("comment");
			}
			if (b.has("tagid") && b.optInt("tagid") != t.tagid) {
				Org.Tag to = myTag(me, b.optInt("tagid"));
				(follow ? t.follows : t.friends).remove(fid);
				t = to;
			}
			(follow ? t.follows : t.friends).put(fid, note);
			touch(t);
			return o();
		} else if (p.equals("friend/frienddel")) {
			Org.Tag t = findFriend(me.uid, fid);
			if (t == null) {
				throw new Req.Fail(404, "not a friend");
			}
			t.friends.remove(fid);
			if (t.follows.remove(fid) != null) {
				MicroblogServer.start().setFollow(me.uid, fid, false);
			}
			touch(t);
			Org.Tag back = findFriend(fid, me.uid);
			if (back != null) {
				back.friends.remove(me.uid);
				touch(back);
			}
			return o();
		} else if (p.equals("friend/followadd")) {
			user(fid);
			if (fid == me.uid) {
				throw new Req.Fail(403, "cannot follow yourself");
			}
			int count = 0;
			for (Org.Tag t : org.tagsOf(me.uid)) {
				count += t.follows.size();
			}
			if (count >= FOLLOW_LIMIT) {
				throw new Req.Fail(406, "follow limit reached");
			}
			Org.Tag t = myTag(me, b.optInt("tagid", 0));
			t.follows.put(fid, b.optString("note"));
			touch(t);
			MicroblogServer.start().setFollow(me.uid, fid, true);
			return o();
		} else if (p.equals("friend/followdel")) {
			for (Org.Tag t : org.tagsOf(me.uid)) {
				if (t.follows.remove(fid) != null) {
					touch(t);
					MicroblogServer.start().setFollow(me.uid, fid, false);
					return o();
				}
			}
			throw new Req.Fail(404, "not followed");
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	/** The microblog made or dropped the follow from → to: the same in the friend groups. */
	void followed(long from, long to, boolean on) {
		Org.Tag t = findFriend(from, to);
		if (on && t == null && org.users.containsKey(from) && org.users.containsKey(to)) {
			t = org.tag(from, 0, true);
			t.follows.put(to, "");
			touch(t);
		} else if (!on && t != null && t.follows.remove(to) != null) {
			touch(t);
		}
	}

	private Org.Tag myTag(User me, int tagid) {
		Org.Tag t = org.tag(me.uid, tagid, tagid == 0);
		if (t == null) {
			throw new Req.Fail(404, "no such friend group " + tagid);
		}
		return t;
	}

	private Org.Tag findFriend(long owner, long fid) {
		for (Org.Tag t : org.tagsOf(owner)) {
			if (t.friends.containsKey(fid) || t.follows.containsKey(fid)) {
				return t;
			}
		}
		return null;
	}

	private JSONObject friendJson(long fid, String note) {
		User u = user(fid);
		return o("uid", u.uid, "uap_uid", u.uid, "username", u.name, "nickname", u.nickname, "signature", u.signature,
				"note", note, "updatetime", u.updatetime, "sysavatar", u.sysavatar, "isactive", 1, "spell1", u.account,
				"spell2", u.account.isEmpty() ? "" : u.account.substring(0, 1), "birthday", u.birthday);
	}

	// ---- groups and discussions

	private Group group(long gid, boolean discussion) {
		Group g = org.groups.get(gid);
		if (g == null || g.discussion != discussion) {
			throw new Req.Fail(404, "no such group " + gid);
		}
		return g;
	}

	private JSONObject groupJson(Group g) {
		return o("gid", g.gid, "gname", g.name, "category", g.category, "avatar", g.avatar, "level", g.level,
				"introduction", g.introduction, "membernum", g.members.size(), "notice", g.notice, "updatetime",
				g.updatetime, "creatorid", g.owner, "joinperm", g.joinperm, "club", g.club);
	}

	private Group newGroup(String name, long owner, boolean discussion) {
		Group g = new Group();
		g.gid = org.nextId();
		g.name = name;
		g.owner = owner;
		g.discussion = discussion;
		g.updatetime = org.tick();
		g.members.put(owner, 3);
		org.groups.put(g.gid, g);
		return g;
	}

	private Object group(String p, Req r, User me, JSONObject b) {
		if (p.equals("group/list")) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Group g : org.groups.values()) {
				if (!g.discussion && g.members.containsKey(me.uid) && (r.ql("isclub", 0) != 1 || g.club == 1)) {
					all.add(groupJson(g));
				}
			}
			return o("total", all.size(), "data", new JSONArray(page(all, (int) r.ql("start", 0), (int) r.ql("size", 20))));
		} else if (p.equals("group/info")) {
			Group g = group(r.ql("gid", 0), false);
			if (!g.members.containsKey(me.uid)) {
				throw new Req.Fail(403, "not a member");
			}
			return groupJson(g);
		} else if (p.equals("group/members")) {
			Group g = group(r.ql("gid", 0), false);
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Map.Entry<Long, Integer> e : g.members.entrySet()) {
				User u = user(e.getKey());
				all.add(o("uid", u.uid, "grade", e.getValue(), "nick", u.name, "sex", u.gender));
			}
			return o("total", all.size(), "data", new JSONArray(page(all, (int) r.ql("start", 0), (int) r.ql("size", 20))));
		} else if (p.equals("group/create")) {
			String name = b.optString("gname").trim();
			if (name.isEmpty()) {
				throw new Req.Fail(405, "gname needed");
			}
			Group g = newGroup(name, me.uid, false);
			g.category = b.optInt("category", 2);
			g.avatar = b.optInt("avatar", 1);
			g.introduction = b.optString("introduction");
			g.joinperm = b.optInt("joinperm");
			return o("gid", g.gid);
		} else if (p.equals("group/search")) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			long gid = r.ql("gid", 0);
			long cate = r.ql("cateid", -1);
			for (Group g : org.groups.values()) {
				if (!g.discussion && (gid == 0 || g.gid == gid) && (cate <= 0 || g.category == cate)
						&& (r.q("key").isEmpty() || g.name.contains(r.q("key")) || String.valueOf(g.gid).equals(r.q("key")))) {
					all.add(groupJson(g));
				}
			}
			int start = (int) Math.max(0, r.ql("start", 0));
			int size = (int) r.ql("size", 20);
			return o("total", all.size(), "groups", new JSONArray(page(all, start, size <= 0 ? 20 : size)));
		} else if (p.equals("group/apply")) {
			String name = b.optString("gname").trim();
			if (name.isEmpty()) {
				throw new Req.Fail(405, "gname needed");
			}
			long id = org.nextId();
			clubApplies.put(id, o("applyid", id, "uid", me.uid, "gname", name, "comment", b.optString("comment"), "unitid",
					me.unit));
			return o("applyid", id);
		} else if (p.equals("group/applyinfo")) {
			JSONObject a = clubApplies.get(r.ql("applyid", 0));
			if (a == null) {
				throw new Req.Fail(404, "no such application");
			}
			return a;
		} else if (p.equals("group/applydo")) {
			JSONObject a = clubApplies.get(b.optLong("applyid"));
			if (a == null) {
				return o("code", 404, "msg", "no such application");
			}
			if (!isUnitManager(me, a.optInt("unitid"))) {
				return o("code", 403, "msg", "not a manager of the unit");
			}
			clubApplies.remove(b.optLong("applyid"));
			if (b.optInt("agree") == 1) {
				Group g = newGroup(a.optString("gname"), a.optLong("uid"), false);
				g.club = 1;
				g.introduction = a.optString("comment");
				return o("gid", g.gid);
			}
			return o();
		}
		// group calls kept for completeness (the program goes over the chat server for these)
		Group g = group(b.optLong("gid", r.ql("gid", 0)), false);
		boolean manager = g.owner == me.uid || (g.members.containsKey(me.uid) && g.members.get(me.uid) >= 2);
		if (p.equals("group/quit")) {
			if (left(g, me.uid) == null) {
				throw new Req.Fail(404, "not a member");
			}
		} else if (p.equals("group/modi")) {
			if (!manager) {
				throw new Req.Fail(403, "not a manager");
			}
			g.name = b.optString("gnmae", g.name);
			g.notice = b.optString("notice", g.notice);
			g.introduction = b.optString("introduction", g.introduction);
			g.joinperm = b.optInt("joinperm", g.joinperm);
		} else if (p.equals("group/memberadd") || p.equals("group/memberremove")) {
			if (!manager) {
				throw new Req.Fail(403, "not a manager");
			}
			JSONArray uids = b.optJSONArray("uids");
			for (int i = 0; uids != null && i < uids.length(); i++) {
				if (p.endsWith("add")) {
					g.members.put(user(uids.optLong(i)).uid, 1);
				} else if (uids.optLong(i) != g.owner) {
					left(g, uids.optLong(i));
				}
			}
		} else if (p.equals("group/del")) {
			if (g.owner != me.uid) {
				throw new Req.Fail(403, "not the owner");
			}
			for (long uid : new ArrayList<Long>(g.members.keySet())) {
				left(g, uid);
			}
			org.groups.remove(g.gid);
		} else {
			throw new Req.Fail(404, "no such path " + p);
		}
		g.updatetime = org.tick();
		return o();
	}

	/** uid -> when the user last lost a group (the group list changed though no group of theirs did). */
	private final Map<Long, Long> leftStamp = new LinkedHashMap<Long, Long>();

	private Integer left(Group g, long uid) {
		Integer grade = g.members.remove(uid);
		if (grade != null) {
			leftStamp.put(uid, org.tick());
		}
		return grade;
	}

	private Object discussion(String p, Req r, User me, JSONObject b) {
		if (p.equals("discussion/list")) {
			JSONArray list = new JSONArray();
			for (Group g : org.groups.values()) {
				if (g.discussion && g.members.containsKey(me.uid)) {
					list.put(o("gid", g.gid, "gname", g.name, "notice", g.notice));
				}
			}
			return o("groups", list);
		} else if (p.equals("discussion/create")) {
			Group g = newGroup(b.optString("gname"), me.uid, true);
			JSONArray uids = b.optJSONArray("uid");
			for (int i = 0; uids != null && i < uids.length(); i++) {
				g.members.put(user(uids.optLong(i)).uid, 1);
			}
			if (g.name.trim().isEmpty()) {
				StringBuilder name = new StringBuilder();
				for (long uid : g.members.keySet()) {
					name.append(name.length() > 0 ? "、" : "").append(org.users.get(uid).name);
				}
				g.name = name.toString();
			}
			return o("gid", g.gid);
		}
		Group g = group(b.optLong("gid", r.ql("gid", 0)), true);
		if (!g.members.containsKey(me.uid)) {
			throw new Req.Fail(403, "not a member");
		}
		if (p.equals("discussion/info")) {
			return o("gid", g.gid, "gname", g.name, "notice", g.notice);
		} else if (p.equals("discussion/memberlist")) {
			JSONArray list = new JSONArray();
			for (long uid : g.members.keySet()) {
				list.put(o("uid", uid, "username", org.users.get(uid).name));
			}
			return o("members", list);
		} else if (p.equals("discussion/add") || p.equals("discussion/quit")) {
			JSONArray uids = b.optJSONArray("uid");
			for (int i = 0; uids != null && i < uids.length(); i++) {
				long uid = uids.optLong(i);
				if (p.endsWith("add")) {
					g.members.put(user(uid).uid, 1);
				} else if (uid == me.uid || g.owner == me.uid) {
					left(g, uid);
				} else {
					throw new Req.Fail(403, "only the creator removes others");
				}
			}
			if (g.members.isEmpty()) {
				org.groups.remove(g.gid);
			}
		} else if (p.equals("discussion/noticemodi")) {
			g.notice = b.optString("notice");
		} else {
			throw new Req.Fail(404, "no such path " + p);
		}
		g.updatetime = org.tick();
		return o();
	}

	// ---- units, departments, classes

	private Unit unit(int unitid) {
		Unit u = org.units.get(unitid);
		if (u == null) {
			throw new Req.Fail(404, "no such unit " + unitid);
		}
		return u;
	}

	private JSONObject unitTree(Unit u, boolean nested) {
		int count = 0;
		for (User x : org.users.values()) {
			count += x.unit == u.unitid ? 1 : 0;
		}
		JSONObject o = o("unitid", u.unitid, "unitname", u.name, "name", u.name, "unitcode", u.code, "code", u.code,
				"shortname", u.shortname, "unittype", u.unittype, "updatetime", u.updatetime, "seq", 0, "usercount", count,
				"parentId", u.parent);
		if (nested) {
			JSONArray subs = new JSONArray();
			for (int child : u.children) {
				subs.put(unitTree(org.units.get(child), true));
			}
			put(o, "units", subs);
		}
		return o;
	}

	private JSONObject deptJson(Dept d, boolean nested) {
		int count = 0;
		for (User x : org.users.values()) {
			count += x.depts.contains(d.deptid) ? 1 : 0;
		}
		User m = org.users.get(d.manager);
		JSONObject o = o("unitid", d.unitid, "deptid", d.deptid, "parentid", d.parentid, "manager_uid", d.manager,
				"manager_username", m == null ? "" : m.name, "updatetime", d.updatetime, "deptname", d.name, "shortname",
				d.name, "seq", d.deptid, "usercount", count, "allow_group", d.gid > 0 ? 1 : 0, "gid", d.gid);
		if (nested) {
			put(o, "depts", new JSONArray(childDepts(d.unitid, d.deptid, true)));
		}
		return o;
	}

	private List<JSONObject> childDepts(int unitid, int parent, boolean nested) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Dept d : org.depts.values()) {
			if (d.unitid == unitid && d.parentid == parent) {
				list.add(deptJson(d, nested));
			}
		}
		return list;
	}

	private boolean isUnitManager(User me, int unitid) {
		for (Dept d : org.depts.values()) {
			if (d.unitid == unitid && d.manager == me.uid && d.parentid == 0) {
				return true;
			}
		}
		return false;
	}

	private JSONObject classJson(Org.Clazz c) {
		return o("classid", c.classid, "classname", c.name, "shortname", c.name, "gid", c.gid, "usercount",
				c.students.size(), "updatetime", c.updatetime, "unitid", c.unitid, "typeid", c.typeid);
	}

	private Org.Clazz clazz(long classid) {
		Org.Clazz c = org.classes.get((int) classid);
		if (c == null) {
			throw new Req.Fail(404, "no such class " + classid);
		}
		return c;
	}

	private Object unit(String p, Req r, User me) {
		int pos = (int) Math.max(r.ql("pos", 0), r.ql("start", 0));
		int size = (int) r.ql("size", 50);
		if (p.equals("unit/search")) {
			if (r.query.containsKey("unitid")) {
				return o("units", new JSONArray().put(unitTree(unit((int) r.ql("unitid", 0)), false)));
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Unit u : org.units.values()) {
				if (u.name.contains(r.q("keyword")) || u.shortname.contains(r.q("keyword")) || u.code.equals(r.q("keyword"))) {
					all.add(unitTree(u, false));
				}
			}
			return o("total", all.size(), "units", new JSONArray(page(all, pos, size)));
		} else if (p.equals("unit/info") || p.equals("unit/path")) {
			JSONArray list = new JSONArray();
			for (String id : r.q("unitid").split(",")) {
				Unit u = unit((int) parseLong(id));
				while (u != null) {
					list.put(unitTree(u, false));
					u = p.equals("unit/path") ? org.units.get(u.parent) : null;
				}
			}
			return o("units", list);
		} else if (p.equals("unit/deptusers")) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			int deptid = (int) r.ql("deptid", 0);
			int unitid = (int) r.ql("unitid", 0);
			if (deptid > 0 && !org.depts.containsKey(deptid)) {
				throw new Req.Fail(404, "no such department " + deptid);
			}
			for (User u : org.users.values()) {
				if (deptid > 0 ? u.depts.contains(deptid) : u.unit == unitid) {
					all.add(userFull(u));
				}
			}
			return o("total", all.size(), "users", new JSONArray(page(all, pos, size)));
		} else if (p.equals("unit/depts")) {
			boolean sub = r.ql("issub", 0) == 1;
			if (r.ql("deptid", 0) > 0) {
				Dept d = org.depts.get((int) r.ql("deptid", 0));
				if (d == null) {
					throw new Req.Fail(404, "no such department");
				}
				return o("depts", new JSONArray(childDepts(d.unitid, d.deptid, sub)));
			}
			return o("depts", new JSONArray(childDepts(unit((int) r.ql("unitid", me.unit)).unitid, 0, sub)));
		} else if (p.equals("unit/deptinfo")) {
			Dept d = org.depts.get((int) r.ql("deptid", 0));
			if (d == null) {
				throw new Req.Fail(404, "no such department");
			}
			return deptJson(d, false);
		} else if (p.equals("unit/deptupdate") || p.equals("unit/deptuserupdate") || p.equals("unit/deptdel")
				|| p.equals("unit/deptuserdel")) {
			long since = r.ql("updatetime", 0);
			if (since < org.base) {
				throw new Req.Fail(415, "version too old");
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			if (p.equals("unit/deptupdate")) {
				for (Dept d : org.depts.values()) {
					if (d.unitid == me.unit && d.updatetime > since) {
						all.add(deptJson(d, false));
					}
				}
			} else if (p.equals("unit/deptuserupdate")) {
				for (User u : org.users.values()) {
					if (u.unit == me.unit && u.updatetime > since) {
						all.add(userFull(u));
					}
				}
			}
			// nothing in this stand-in removes departments or department members: the removal lists stay empty
			String key = p.contains("user") ? "users" : "depts";
			return o("total", all.size(), key, new JSONArray(page(all, pos, size)));
		} else if (p.equals("unit/classes")) {
			if (r.query.containsKey("classid")) {
				Org.Clazz c = clazz(r.ql("classid", 0));
				if (c.unitid != me.unit) {
					throw new Req.Fail(403, "class of another unit");
				}
				return classJson(c);
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Org.Clazz c : org.classes.values()) {
				if (c.unitid == r.ql("unitid", me.unit) && (r.ql("typeid", 0) <= 0 || c.typeid == r.ql("typeid", 0))) {
					all.add(classJson(c));
				}
			}
			return o("total", all.size(), "classes", new JSONArray(page(all, pos, size)));
		} else if (p.equals("unit/classmembers")) {
			Org.Clazz c = clazz(r.ql("classid", 0));
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (long sid : c.students) {
				JSONObject mate = userFull(user(sid));
				JSONArray guardians = new JSONArray();
				for (User g : org.users.values()) {
					if (g.guardianof.contains(sid)) {
						JSONObject gj = userFull(g);
						put(gj, "type", 3);
						guardians.put(gj);
					}
				}
				put(mate, "guardians", guardians);
				all.add(mate);
			}
			return o("total", all.size(), "mates", new JSONArray(page(all, pos, size)));
		} else if (p.equals("class/classcourse")) {
			Org.Clazz c = clazz(r.ql("classid", 0));
			JSONArray list = new JSONArray();
			for (JSONObject course : c.courses) {
				list.put(o("course_id", course.optInt("id"), "course_name", course.optString("name"), "teacher",
						userFull(user(course.optLong("teacher")))));
			}
			return o("total", list.length(), "courses", list);
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- apps

	private Object app(String p, Req r, User me) {
		if (p.equals("app/unitmenu")) {
			JSONArray list = new JSONArray();
			for (App a : org.apps.values()) {
				if (a.units.contains(me.unit)) {
					JSONObject cfg = o("30", o("packet_name", a.packet, "product_code", a.product));
					list.put(o("appid", a.appid, "code", a.code, "name", a.name, "menutype", a.menutype, "url", a.url,
							"bussurl", a.url, "cfg", cfg.toString(), "target", 0, "display", 1));
				}
			}
			return list;
		} else if (p.equals("app/typemenu")) {
			JSONArray list = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (App a : org.apps.values()) {
				if (a.units.contains(me.unit) && seen.add(a.menutype)) {
					list.put(o("typecode", a.menutype, "typename", a.menutype.equals("edu") ? "教学" : "办公"));
				}
			}
			return list;
		}
		App a = org.apps.get((int) r.ql("appid", 0));
		if (a == null || !a.units.contains(me.unit)) {
			throw new Req.Fail(404, "no such app for the unit");
		}
		if (p.equals("app/isperm")) {
			return o("perm", a.perm.contains(me.uid) ? 1 : 0);
		} else if (p.equals("app/msgcounturl")) {
			return o("url", "http://oap.example/app/msgcount?appid=" + a.appid + "&code=" + a.code + "&sid={SID}&uid={UID}");
		} else if (p.equals("app/msgcount")) {
			// the badge of the SMS app: messages sent to the caller
			int count = 0;
			for (JSONObject m : sms.values()) {
				count += m.optJSONArray("to").toString().matches(".*\\b" + me.uid + "\\b.*") ? 1 : 0;
			}
			return o(a.code, a.appid == 11 ? count : 0);
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	/** The web pages of the SMS and score apps (their URLs carry {SID} and {UID}): the signed-in member's. */
	private void appPage(String p, Req r) throws IOException {
		Org.Session s = null;
		for (String sid : r.sidCandidates()) {
			s = s == null ? org.session(sid) : s;
		}
		User me = s == null ? null : org.users.get(s.uid);
		String title = p.equals("m/sms") ? "短信" : p.equals("m/score") ? "成绩查询" : null;
		StringBuilder body = new StringBuilder();
		int status = 200;
		if (title == null) {
			status = 404;
			title = "404";
			body.append("<p>页面不存在</p>");
		} else if (me == null) {
			status = 401;
			body.append("<p>会话已失效，请重新登录。</p>");
		} else {
			body.append("<p>").append(NoticeServer.esc(me.name)).append(" · ").append(NoticeServer.esc(org.units.get(me.unit).name))
					.append("</p><ul>");
			if (p.equals("m/sms")) {
				for (JSONObject m : sms.values()) {
					if (m.optLong("sender") == me.uid || m.optJSONArray("to").toString().matches(".*\\b" + me.uid + "\\b.*")) {
						body.append("<li>").append(NoticeServer.esc(user(m.optLong("sender")).name)).append("：")
								.append(NoticeServer.esc(m.optString("body"))).append("</li>");
					}
				}
			} else {
				for (Org.Clazz c : org.classes.values()) {
					if (c.students.contains(me.uid)) {
						body.append("<li>").append(NoticeServer.esc(c.name)).append("：暂无成绩</li>");
					}
				}
			}
			body.append("</ul>");
		}
		r.send(status, "text/html; charset=utf-8", NoticeServer.page(title, body.toString()).getBytes("UTF-8"));
	}

	// ---- avatars and shows

	private Object image(String p, Req r, User me, JSONObject b) {
		if (p.equals("face/url")) {
			JSONArray list = new JSONArray();
			for (String id : r.q("uids").split(",")) {
				User u = org.users.get(parseLong(id));
				if (u != null) {
					list.put(o("uid", u.uid, "updatetime", u.faceTime, "updatetime1", u.showTime));
				}
			}
			return list;
		} else if (p.equals("face/modi") || p.equals("show/modi")) {
			boolean face = p.startsWith("face");
			String big = b.optString(face ? "f100" : "f1", b.optString(face ? "f40" : "f0"));
			if (big.isEmpty()) {
				throw new Req.Fail(405, "image needed");
			}
			byte[] data = Base64.getMimeDecoder().decode(big);
			if (face) {
				me.face = data;
				me.sysavatar = 0;
				me.faceTime = org.tick();
			} else {
				me.show = data;
				me.showTime = org.tick();
			}
			me.updatetime = org.tick();
			return o();
		} else if (p.equals("face/del")) {
			me.face = null;
			me.sysavatar = 1;
			me.faceTime = org.tick();
			return o();
		} else if (p.equals("show")) {
			User u = user(r.ql("uid", me.uid));
			if (u.show == null) {
				throw new Req.Fail(404, "no show photo");
			}
			return u.show;
		} else if (p.equals("show/update")) {
			long since = r.ql("updatetime1", 0);
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (User u : org.users.values()) {
				if (u.unit == me.unit && u.showTime > since) {
					all.add(o("uid", u.uid, "updatetime1", u.showTime));
				}
			}
			return o("total", all.size(), "data", new JSONArray(page(all, (int) r.ql("pos", 0), (int) r.ql("size", 200))));
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- SMS

	/** receiver_admit bits: 1 staff, 2 students, 4 guardians, 8 teachers (user types 0, 2, 3, 1). */
	private static final int[] ADMIT_OF_TYPE = { 1, 8, 2, 4 };

	private Object msg(String p, Req r, User me, JSONObject b) {
		if (p.equals("msg/sendsms") || p.equals("msg/sendim1") || p.equals("msg/sendemail1")) {
			App smsApp = null;
			for (App a : org.apps.values()) {
				smsApp = a.code.equals("1002") ? a : smsApp;
			}
			if (smsApp == null || !smsApp.perm.contains(me.uid)) {
				throw new Req.Fail(403, "no authority to send");
			}
			String text = b.optString("smsbody", b.optString("msgbody", b.optString("mailbody")));
			if (text.trim().isEmpty()) {
				throw new Req.Fail(405, "empty message");
			}
			JSONArray to = new JSONArray();
			JSONArray ids = b.optJSONArray("receiver_ids");
			if (ids != null) {
				for (int i = 0; i < ids.length(); i++) {
					to.put(user(parseLong(ids.optString(i))).uid);
				}
			} else {
				int admit = b.optInt("receiver_admit", 1);
				for (User u : org.users.values()) {
					if (u.unit == me.unit && u.uid != me.uid && u.type < 4 && (ADMIT_OF_TYPE[u.type] & admit) != 0) {
						to.put(u.uid);
					}
				}
			}
			if (to.length() == 0) {
				throw new Req.Fail(405, "no receivers");
			}
			String smsid = String.valueOf(org.nextId());
			long time = System.currentTimeMillis() / 1000;
			if (p.equals("msg/sendsms")) {
				for (int i = 0; i < to.length(); i++) {
					// an SMS back to a sender: a reply to the sender's last message to this member
					JSONObject last = null;
					for (JSONObject m : sms.values()) {
						last = m.optLong("sender") == to.optLong(i) && sentTo(m, me.uid) ? m : last;
					}
					if (last != null) {
						last.optJSONArray("replys").put(o("replyid", String.valueOf(org.nextId()), "phone1", me.mobile, "phone2",
								user(to.optLong(i)).mobile, "time1", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new java.util.Date(time * 1000)), "smsbody", text));
					}
					// and the SMS app's message to the recipient (type 100, sender 0), keys in the order the program looks them up
					ImsServer.systemMessage(to.optLong(i), 0, 100, "{\"appid\":" + smsApp.appid + ",\"permcode\":"
							+ JSONObject.quote(smsApp.code) + ",\"bussid\":" + smsid + ",\"msgbody\":" + JSONObject.quote(text) + "}");
				}
			}
			sms.put(smsid, o("sender", me.uid, "body", text, "time", time, "to", to, "replys", new JSONArray()));
			return o("smsid", smsid);
		}
		if (p.equals("msg/queryreplysms")) {
			for (JSONObject m : sms.values()) {
				JSONArray replys = m.optJSONArray("replys");
				for (int i = 0; i < replys.length(); i++) {
					if (replys.optJSONObject(i).optString("replyid").equals(r.q("replyid")) && m.optLong("sender") == me.uid) {
						return replys.optJSONObject(i);
					}
				}
			}
			throw new Req.Fail(404, "no such reply");
		}
		JSONObject m = sms.get(r.q("smsid"));
		if (m == null || m.optLong("sender") != me.uid) {
			throw new Req.Fail(404, "no such message");
		}
		JSONArray to = m.optJSONArray("to");
		if (p.equals("msg/querysmsdetail")) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = 0; i < to.length(); i++) {
				User u = user(to.optLong(i));
				boolean phone = !u.mobile.isEmpty();
				all.add(o("phone", u.mobile, "uid", u.uid, "username", u.name, "status", phone ? 1 : 0, "time2",
						new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(m.optLong("time") * 1000)),
						"errorcode", phone ? 0 : 404));
			}
			return o("details", new JSONArray(page(all, (int) r.ql("start", 0), (int) r.ql("size", 100))));
		} else if (p.equals("msg/querysms")) {
			int ok = 0;
			for (int i = 0; i < to.length(); i++) {
				ok += user(to.optLong(i)).mobile.isEmpty() ? 0 : 1;
			}
			return o("total", to.length(), "success", ok, "failed", to.length() - ok, "status", 1);
		} else if (p.equals("msg/querysmsreplys")) {
			return o("replys", m.optJSONArray("replys"));
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	private static boolean sentTo(JSONObject m, long uid) {
		JSONArray to = m.optJSONArray("to");
		for (int i = 0; i < to.length(); i++) {
			if (to.optLong(i) == uid) {
				return true;
			}
		}
		return false;
	}

	// ---- personal tags

	private Object tag(String p, Req r, User me, JSONObject b) {
		if (p.equals("tag/userlist")) {
			long uid = user(r.ql("uid", me.uid)).uid;
			JSONArray list = new JSONArray();
			for (int id : org.userTags.containsKey(uid) ? org.userTags.get(uid) : new ArrayList<Integer>()) {
				list.put(o("uid", uid, "tag_id", id, "tag_name", org.tagNames.get(id)));
			}
			return o("data", list);
		} else if (p.equals("tag/modi")) {
			if (b.optLong("uid", me.uid) != me.uid) {
				throw new Req.Fail(403, "only one's own tags");
			}
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : b.optString("tagids").split(",")) {
				if (!id.trim().isEmpty() && !ids.contains((int) parseLong(id))) {
					ids.add((int) parseLong(id));
				}
			}
			org.userTags.put(me.uid, ids);
			return o();
		} else if (p.equals("tag/searchuser")) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Map.Entry<Long, List<Integer>> e : org.userTags.entrySet()) {
				if (e.getValue().contains((int) r.ql("tagid", 0))) {
					all.add(o("uid", e.getKey()));
				}
			}
			return o("total", all.size(), "data", new JSONArray(page(all, (int) r.ql("pos", 0), 20)));
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- flowers, coins, photo praise: the microblog stand-in's data (its lock is held)

	private Object blogData(String p, Req r, User me, JSONObject b) throws IOException {
		MicroblogServer blog = MicroblogServer.start();
		JSONObject mine = blog.users.get(me.uid);
		if (p.equals("flower/add")) {
			long to = user(b.optLong("tuid")).uid;
			if (to == me.uid || mine == null || !blog.users.containsKey(to)) {
				throw new Req.Fail(403, "cannot send flowers to " + to);
			}
			if (blog.flowersSent.contains(me.uid + ":" + to + ":" + MicroblogServer.today())) {
				return o("code", 407, "msg", "今天已经给TA送过花了");
			}
			if (mine.optInt("flowers") < 1) {
				return o("code", 411, "msg", "鲜花不足");
			}
			blog.giveFlowers(me.uid, to, 1);
			return o("code", 200, "msg", "");
		} else if (p.equals("flower/info")) {
			String key = r.ql("type", 0) == 1 ? "fuid" : "tuid";
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = blog.flowerLog.size() - 1; i >= 0; i--) {
				if (blog.flowerLog.get(i).optLong(key) == r.ql("uid", me.uid)) {
					all.add(blog.flowerLog.get(i));
				}
			}
			return o("code", 200, "data", o("number", all.size(), "data", new JSONArray(page(all, (int) r.ql("pos", 0), 20))));
		} else if (p.equals("flower/left") || p.equals("flower/count")) {
			JSONObject u = blog.users.get(r.ql("uid", me.uid));
			return o("count", u == null ? 0 : u.optInt(p.endsWith("left") ? "flowers" : "received"));
		} else if (p.equals("flower/frienddesc") || p.equals("flower/userdesc")) {
			// friends and follows, or a department (0: the caller's unit), by flowers received
			Set<Long> uids = new java.util.LinkedHashSet<Long>();
			for (Org.Tag t : p.endsWith("frienddesc") ? org.tagsOf(me.uid) : new ArrayList<Org.Tag>()) {
				uids.addAll(t.friends.keySet());
				uids.addAll(t.follows.keySet());
			}
			int deptid = (int) r.ql("deptid", 0);
			for (User u : p.endsWith("userdesc") ? org.users.values() : new ArrayList<User>()) {
				if (deptid > 0 ? u.depts.contains(deptid) : u.unit == me.unit) {
					uids.add(u.uid);
				}
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (long uid : uids) {
				User u = org.users.get(uid);
				if (u != null && (r.ql("gender", 0) < 1 || r.ql("gender", 0) > 2 || u.gender == r.ql("gender", 0))) {
					JSONObject bu = blog.users.get(uid);
					all.add(o("uid", uid, "count", bu == null ? 0 : bu.optInt("received")));
				}
			}
			all.sort((x, y) -> y.optInt("count") - x.optInt("count"));
			return o("result", new JSONArray(page(all, (int) r.ql("start", 0), (int) r.ql("count", 20))));
		} else if (p.equals("score/money")) {
			return o("money", String.format(java.util.Locale.ROOT, "%.2f", mine == null ? 0.0 : mine.optInt("coin")));
		} else if (p.equals("score/adddetail") || p.equals("score/consumedetail")) {
			// recharges (and sign-in coins) or flower purchases, newest first
			JSONArray list = new JSONArray();
			for (int i = blog.coinLog.size() - 1; i >= 0; i--) {
				JSONObject c = blog.coinLog.get(i);
				if (c.optLong("uid") == me.uid && c.optInt("change") > 0 == p.endsWith("adddetail")) {
					list.put(o("FreeMoneyChange", String.format(java.util.Locale.ROOT, "%.2f", (double) c.optInt("change")),
							"CreateTime", c.optLong("time")));
				}
			}
			return o("data", list);
		} else if (p.equals("praise/add") || p.equals("praise/del")) {
			String pid = String.valueOf(b.optLong("pid"));
			if (!blog.photos.containsKey(pid)) {
				// an album photo the microblog has not seen yet
				blog.photos.put(pid, o("pid", pid, "owner", b.optLong("ouid"), "praise", new JSONArray()));
			}
			JSONArray praise = blog.photos.get(pid).optJSONArray("praise");
			for (int i = praise.length() - 1; i >= 0; i--) {
				if (praise.optLong(i) == me.uid) {
					praise.remove(i);
				}
			}
			if (p.endsWith("add")) {
				praise.put(me.uid);
			}
			return o();
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- helpers

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.replace("\"", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static <T> List<T> page(List<T> all, int start, int size) {
		if (size <= 0) {
			size = all.size();
		}
		start = Math.max(0, start);
		return all.subList(Math.min(start, all.size()), Math.min(all.size(), start + size));
	}

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? "" : v);
		} catch (Exception e) {
			throw new IllegalArgumentException(k, e);
		}
	}
}
