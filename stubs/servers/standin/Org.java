/*
 * Stand-in, not the product: the organisation's data held in memory for the stand-in servers (the
 * organisation server, the passport sign-in, the album/share-file/team-file services), seeded from
 * seed.json beside this file: units with departments and classes, users with passwords, friend groups,
 * groups, discussions, apps. Sessions and tickets live here too. All access is synchronized on the one
 * instance.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Org {
	static final class User {
		long uid;
		String account, password, name, mobile, email, workid, duty, birthday, studentid, authcode, idcard;
		String signature = "", telephone = "", nickname = "", joindate = "2012-09-01";
		int unit, type, gender, sysavatar = 1;
		List<Integer> depts = new ArrayList<Integer>();
		List<Long> guardianof = new ArrayList<Long>();
		long updatetime, faceTime, showTime;
		byte[] face, show;
	}

	static final class Unit {
		int unitid, unittype, parent;
		String name, shortname, code;
		List<Integer> children = new ArrayList<Integer>();
		long updatetime;
	}

	static final class Dept {
		int deptid, unitid, parentid;
		String name;
		long manager, gid, updatetime;
	}

	static final class Clazz {
		int classid, unitid, typeid;
		String name;
		long gid, updatetime;
		List<Long> students = new ArrayList<Long>();
		List<JSONObject> courses = new ArrayList<JSONObject>();
	}

	static final class Tag {
		long owner;
		int tagid;
		String name;
		/** fid -> note; follows are one-way entries. */
		Map<Long, String> friends = new LinkedHashMap<Long, String>();
		Map<Long, String> follows = new LinkedHashMap<Long, String>();
	}

	static final class Group {
		long gid, owner, updatetime;
		String name, introduction = "", notice = "";
		int category, joinperm, club, avatar = 1, level = 1;
		boolean discussion;
		/** uid -> grade (1 member, 2 admin, 3 owner). */
		Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();
	}

	static final class App {
		int appid;
		String code, name, menutype, url, packet, product;
		List<Integer> units = new ArrayList<Integer>();
		Set<Long> perm = new LinkedHashSet<Long>();
	}

	static final class Session {
		String sid;
		long uid;
		String account;
		long lastUsed = System.currentTimeMillis();
	}

	/** Sessions left unused this long are gone (the client then signs in again by ticket). */
	static final long SESSION_IDLE_MS = 2 * 60 * 60 * 1000L;

	/** Accounts that can sign in but are bound to no member record yet. */
	final Map<String, String[]> looseAccounts = new LinkedHashMap<String, String[]>();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<Integer, Unit> units = new LinkedHashMap<Integer, Unit>();
	final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	final Map<Integer, Clazz> classes = new LinkedHashMap<Integer, Clazz>();
	final List<Tag> tags = new ArrayList<Tag>();
	final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	final Map<Integer, App> apps = new LinkedHashMap<Integer, App>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, String> tickets = new HashMap<String, String>();
	/** uid -> the personal tags the user chose; tagid -> name from the program's catalogue (res/raw/tags.xml). */
	final Map<Long, List<Integer>> userTags = new LinkedHashMap<Long, List<Integer>>();
	final Map<Integer, String> tagNames = new HashMap<Integer, String>();
	/** The version stamp of the seed; sync requests from before it are too old (415). */
	final long base = 1000;
	private long clock = base;
	private long ids = 50000;

	private static Org instance;

	static synchronized Org get() {
		if (instance == null) {
			instance = new Org();
			instance.load();
		}
		return instance;
	}

	synchronized long tick() {
		return ++clock;
	}

	synchronized long nextId() {
		return ++ids;
	}

	static File seedFile() {
		String dir = System.getProperty("standin.dir", "stubs/servers/standin");
		return new File(dir, "seed.json");
	}

	private void load() {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
			loadUnits(seed.getJSONArray("units"), 0);
			JSONArray a = seed.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				User u = new User();
				u.uid = o.getLong("uid");
				u.account = o.optString("account", "");
				u.password = o.optString("password", "");
				u.name = o.getString("name");
				u.unit = o.optInt("unit");
				u.type = o.optInt("type");
				u.gender = o.optInt("gender");
				u.mobile = o.optString("mobile", "");
				u.email = o.optString("email", "");
				u.workid = o.optString("workid", "");
				u.duty = o.optString("duty", "");
				u.birthday = o.optString("birthday", "");
				u.studentid = o.optString("studentid", "");
				u.authcode = o.optString("authcode", "");
				u.idcard = o.optString("idcard", "");
				// 0: a photo of their own (the face service draws it), 1: a system avatar
				u.sysavatar = o.optInt("sysavatar", 1);
				u.updatetime = base;
				JSONArray d = o.optJSONArray("depts");
				for (int j = 0; d != null && j < d.length(); j++) {
					u.depts.add(d.getInt(j));
				}
				d = o.optJSONArray("guardianof");
				for (int j = 0; d != null && j < d.length(); j++) {
					u.guardianof.add(d.getLong(j));
				}
				users.put(u.uid, u);
			}
			a = seed.optJSONArray("accounts");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				looseAccounts.put(o.getString("account"), new String[] { o.getString("password"), o.optString("name") });
			}
			a = seed.getJSONArray("friendgroups");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Tag t = tag(o.getLong("owner"), o.getInt("tagid"), true);
				t.name = o.getString("name");
				JSONArray f = o.getJSONArray("friends");
				for (int j = 0; j < f.length(); j++) {
					t.friends.put(f.getLong(j), "");
				}
				f = o.optJSONArray("follows");
				for (int j = 0; f != null && j < f.length(); j++) {
					t.follows.put(f.getLong(j), "");
				}
			}
			loadGroups(seed.getJSONArray("groups"), false);
			loadGroups(seed.optJSONArray("discussions"), true);
			a = seed.getJSONArray("apps");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				App app = new App();
				app.appid = o.getInt("appid");
				app.code = o.getString("code");
				app.name = o.getString("name");
				app.menutype = o.optString("menutype", "");
				app.url = o.optString("url", "");
				app.packet = o.optString("packet", "");
				app.product = o.optString("product", "");
				JSONArray u = o.optJSONArray("units");
				for (int j = 0; u != null && j < u.length(); j++) {
					app.units.add(u.getInt(j));
				}
				u = o.optJSONArray("perm");
				for (int j = 0; u != null && j < u.length(); j++) {
					app.perm.add(u.getLong(j));
				}
				apps.put(app.appid, app);
			}
			JSONObject ut = seed.optJSONObject("usertags");
			for (java.util.Iterator<String> it = ut == null ? null : ut.keys(); it != null && it.hasNext();) {
				String uid = it.next();
				List<Integer> ids = new ArrayList<Integer>();
				for (int j = 0; j < ut.getJSONArray(uid).length(); j++) {
					ids.add(ut.getJSONArray(uid).getInt(j));
				}
				userTags.put(Long.parseLong(uid), ids);
			}
			File catalogue = new File(seedFile().getAbsoluteFile().getParentFile(), "../../../src/main/res/raw/tags.xml");
			if (catalogue.exists()) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("tid=\"(\\d+)\"\\s+tagname=\"([^\"]*)\"")
						.matcher(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
				while (m.find()) {
					tagNames.put(Integer.parseInt(m.group(1)), m.group(2));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed " + seedFile().getAbsolutePath(), e);
		}
	}

	private void loadUnits(JSONArray a, int parent) throws Exception {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Unit u = new Unit();
			u.unitid = o.getInt("unitid");
			u.name = o.getString("name");
			u.shortname = o.optString("shortname", u.name);
			u.code = o.optString("code", "");
			u.unittype = o.optInt("unittype");
			u.parent = parent;
			u.updatetime = base;
			units.put(u.unitid, u);
			if (parent != 0) {
				units.get(parent).children.add(u.unitid);
			}
			loadDepts(o.optJSONArray("depts"), u.unitid, 0);
			JSONArray c = o.optJSONArray("classes");
			for (int j = 0; c != null && j < c.length(); j++) {
				JSONObject co = c.getJSONObject(j);
				Clazz cl = new Clazz();
				cl.classid = co.getInt("classid");
				cl.unitid = u.unitid;
				cl.name = co.getString("name");
				cl.typeid = co.optInt("typeid");
				cl.gid = co.optLong("gid");
				cl.updatetime = base;
				JSONArray s = co.optJSONArray("students");
				for (int k = 0; s != null && k < s.length(); k++) {
					cl.students.add(s.getLong(k));
				}
				s = co.optJSONArray("courses");
				for (int k = 0; s != null && k < s.length(); k++) {
					cl.courses.add(s.getJSONObject(k));
				}
				classes.put(cl.classid, cl);
			}
			loadUnits(o.optJSONArray("units"), u.unitid);
		}
	}

	private void loadDepts(JSONArray a, int unitid, int parent) throws Exception {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Dept d = new Dept();
			d.deptid = o.getInt("deptid");
			d.unitid = unitid;
			d.parentid = parent;
			d.name = o.getString("name");
			d.manager = o.optLong("manager");
			d.gid = o.optLong("gid");
			d.updatetime = base;
			depts.put(d.deptid, d);
			loadDepts(o.optJSONArray("depts"), unitid, d.deptid);
		}
	}

	private void loadGroups(JSONArray a, boolean discussion) throws Exception {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Group g = new Group();
			g.gid = o.getLong("gid");
			g.name = o.getString("name");
			g.owner = o.optLong("owner");
			g.category = o.optInt("category", 2);
			g.introduction = o.optString("introduction", "");
			g.notice = o.optString("notice", "");
			g.discussion = discussion;
			g.updatetime = base;
			JSONArray m = o.getJSONArray("members");
			for (int j = 0; j < m.length(); j++) {
				g.members.put(m.getLong(j), m.getLong(j) == g.owner ? 3 : 1);
			}
			m = o.optJSONArray("admins");
			for (int j = 0; m != null && j < m.length(); j++) {
				g.members.put(m.getLong(j), 2);
			}
			groups.put(g.gid, g);
		}
	}

	Tag tag(long owner, int tagid, boolean create) {
		for (Tag t : tags) {
			if (t.owner == owner && t.tagid == tagid) {
				return t;
			}
		}
		if (!create) {
			return null;
		}
		Tag t = new Tag();
		t.owner = owner;
		t.tagid = tagid;
		t.name = tagid == 0 ? "我的好友" : "";
		tags.add(t);
		return t;
	}

	List<Tag> tagsOf(long owner) {
		tag(owner, 0, true);
		List<Tag> list = new ArrayList<Tag>();
		for (Tag t : tags) {
			if (t.owner == owner) {
				list.add(t);
			}
		}
		return list;
	}

	User byAccount(String account) {
		for (User u : users.values()) {
			if (account.equals(u.account)) {
				return u;
			}
		}
		return null;
	}

	/** The password as the sign-in client sends it: plain, or the lower-case MD5 hex of the GB2312 bytes (either may be stored). */
	static boolean passwordMatches(String stored, String given) {
		if (stored == null || given == null || given.isEmpty()) {
			return false;
		}
		java.nio.charset.Charset gb = java.nio.charset.Charset.forName("GB2312");
		return stored.equals(given) || md5(stored.getBytes(gb)).equalsIgnoreCase(given) || md5(given.getBytes(gb)).equalsIgnoreCase(stored);
	}

	/** An account's password check; null when the account is unknown or the password wrong. */
	String checkAccount(String account, String password) {
		User u = byAccount(account);
		if (u != null) {
			return passwordMatches(u.password, password) ? account : null;
		}
		String[] loose = looseAccounts.get(account);
		return loose != null && passwordMatches(loose[0], password) ? account : null;
	}

	Session openSession(String account) {
		Session s = new Session();
		s.sid = UUID.randomUUID().toString().replace("-", "");
		s.account = account;
		User u = byAccount(account);
		s.uid = u == null ? 0 : u.uid;
		sessions.put(s.sid, s);
		return s;
	}

	/** The live session of that id, or null. */
	Session session(String sid) {
		Session s = sessions.get(sid);
		if (s != null && System.currentTimeMillis() - s.lastUsed > SESSION_IDLE_MS) {
			sessions.remove(sid);
			s = null;
		}
		if (s != null) {
			s.lastUsed = System.currentTimeMillis();
		}
		return s;
	}

	String newTicket(String account) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tickets.put(t, account);
		return t;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
