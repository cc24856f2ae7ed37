/*
 * Stand-in, not the product: the organisation microblog API (`api.php?mod=…&code=…` on
 * service.example, api.microblog.example, api.example and api.weibo.example, one API; plus
 * `interf.php?code=floweradd`). Tweets, comments, @-mentions, follows, blacklist, profiles, photos
 * and their comments, flowers and coins, sign-in, clubs (societies) and recommendations, kept in
 * memory and seeded from microblog-seed.json (uids as the organisation stand-in's seed; the
 * organisation's other users and the album's photos join, and its follows are the organisation's,
 * when set below). Also the recommended software list (`softrecommend/list`, its icons and
 * downloads) on service.example, from the same seed.
 * Replies: 200 {"result": …}; errors 400 {"code", "result"}; no session 401.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Serves an in-memory microblog over HTTP. handle runs dispatch under the instance lock, then
 * replies with raw image or APK bytes, the bare software list, or the result wrapped as {"result":
 * …}; a Fail becomes a reply with its own status and code. dispatch first merges orgUsers into
 * users and serves the picture and softrecommend paths. Other paths map mod&code to a handler, and
 * all actions except alumnus_login&loginsid need a caller found through sessions or sessionOwner.
 * Tweets and comments share one TreeMap and one id sequence, and follows and blacklist entries
 * share nextRel. When set, the static hooks pass follows, profiles, records and photo owners to or
 * from other code.
 */
public final class MicroblogServer implements HttpHandler {
	public static final String[] HOSTS = {"service.example", "api.microblog.example", "api.example", "api.weibo.example"};
	static final String BASE = "http://api.microblog.example/";
	static final int PAGE = 20;

	/** Session ids the microblog does not know yet (e.g. the organisation server's) are resolved here when set. */
	public static volatile java.util.function.Function<String, Long> sessionOwner;
	/** The organisation's users as microblog users (uid, username, nickname, gender, unitid, …), when set. */
	public static volatile java.util.function.Supplier<List<JSONObject>> orgUsers;
	/** The owner of an album photo by its pid, or null, when set: the album's photos are the microblog's. */
	public static volatile java.util.function.Function<String, Long> albumPhotoOwner;
	/** Told of each follow (from, to) the microblog made or dropped, when set: the organisation's follows are the same list. */
	public static volatile java.util.function.BiConsumer<Long, Long> followChanged;
	/** The organisation's record of a user as its user info answers it (unitid, unitname, type, birthday, …), or null, when set. */
	public static volatile java.util.function.Function<Long, JSONObject> orgRecord;
	/** Told of the profile keys a user saved here (bday as birthday), when set: the organisation's signature, birthday, mobilephone and email are the same. */
	public static volatile java.util.function.BiConsumer<Long, JSONObject> profileChanged;

	private static MicroblogServer instance;

	/** A tweet or a comment; both share one id sequence, as a reply may point at either. */
	static final class Post {
		long id, uid, addtime, sinaid, root, tweet, replyTo;
		String content, type;
		boolean comment;
		int replys, forwards;
		List<Long> images = new ArrayList<Long>();
	}

	final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();
	final Map<Long, JSONObject> societies = new HashMap<Long, JSONObject>();
	final Map<Long, List<Long>> members = new HashMap<Long, List<Long>>();
	final TreeMap<Long, Post> posts = new TreeMap<Long, Post>();
	final List<long[]> follows = new ArrayList<long[]>(); // {id, from, to}
	final List<long[]> blacklist = new ArrayList<long[]>(); // {id, owner, uid}
	final List<long[]> hiddenLove = new ArrayList<long[]>(); // {from, to, since}
	final Map<String, JSONObject> photos = new HashMap<String, JSONObject>();
	final List<JSONObject> photoComments = new ArrayList<JSONObject>();
	final Map<Long, byte[]> images = new HashMap<Long, byte[]>();
	final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
	final Map<Long, String> signed = new HashMap<Long, String>();
	final Set<String> flowersSent = new HashSet<String>();
	/** Flowers given {fuid, tuid, dateline, count} and coin changes {uid, change, time}, oldest first (also the organisation server's). */
	final List<JSONObject> flowerLog = new ArrayList<JSONObject>(), coinLog = new ArrayList<JSONObject>();
	final List<String> debugLog = new ArrayList<String>();
	JSONObject seed;
	long nextId = 1, nextRel = 1, nextImage = 1, nextPhotoComment = 1;

	public static synchronized MicroblogServer start() throws IOException {
		if (instance == null) {
			instance = new MicroblogServer(BlogHttp.seed("microblog-seed.json"));
			HttpFront.register(instance, HOSTS);
		}
		return instance;
	}

	/** Lets a session id (e.g. one the organisation server issued) act for a user on the microblog. */
	public static void bindSession(String sid, long uid) throws IOException {
		start().sessions.put(sid, uid);
	}

	MicroblogServer(JSONObject seed) {
		this.seed = seed;
		long now = now();
		JSONArray a = seed.optJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			users.put(a.optJSONObject(i).optLong("uid"), a.optJSONObject(i));
		}
		a = seed.optJSONArray("societies");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.optJSONObject(i);
			societies.put(s.optLong("suid"), s);
			List<Long> m = new ArrayList<Long>();
			for (int j = 0; j < s.optJSONArray("members").length(); j++) {
				m.add(s.optJSONArray("members").optLong(j));
			}
			members.put(s.optLong("suid"), m);
		}
		a = seed.optJSONArray("follows");
		for (int i = 0; i < a.length(); i++) {
			follows.add(new long[] {nextRel++, a.optJSONArray(i).optLong(0), a.optJSONArray(i).optLong(1)});
		}
		a = seed.optJSONArray("blacklist");
		for (int i = 0; i < a.length(); i++) {
			blacklist.add(new long[] {nextRel++, a.optJSONArray(i).optLong(0), a.optJSONArray(i).optLong(1)});
		}
		a = seed.optJSONArray("hiddenlove");
		for (int i = 0; i < a.length(); i++) {
			hiddenLove.add(new long[] {a.optJSONArray(i).optLong(0), a.optJSONArray(i).optLong(1), now - 86400});
		}
		a = seed.optJSONArray("tweets");
		for (int i = 0; i < a.length(); i++) {
			JSONObject t = a.optJSONObject(i);
			Post p = newPost(t.optLong("uid"), t.optString("content"), "first");
			p.addtime = now - t.optLong("ago");
		}
		a = seed.optJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			Post p = newPost(c.optLong("uid"), c.optString("content"), "reply");
			p.comment = true;
			p.tweet = c.optLong("tweet");
			p.addtime = now - c.optLong("ago");
			posts.get(p.tweet).replys++;
		}
		a = seed.optJSONArray("photos");
		for (int i = 0; i < a.length(); i++) {
			photos.put(a.optJSONObject(i).optString("pid"), a.optJSONObject(i));
		}
		a = seed.optJSONArray("photocomments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			photoComments.add(o("cid", String.valueOf(nextPhotoComment++), "pid", c.optString("pid"), "uid", c.optLong("uid"),
					"content", c.optString("content"), "dateline", now - c.optLong("ago")));
		}
		a = seed.optJSONArray("flowerlog");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject f = a.optJSONObject(i);
			flowerLog.add(o("fuid", f.optLong("fuid"), "tuid", f.optLong("tuid"), "dateline", now - f.optLong("ago"), "count",
					f.optInt("count")));
		}
		a = seed.optJSONArray("coinlog");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			coinLog.add(o("uid", c.optLong("uid"), "change", c.optInt("change"), "time", now - c.optLong("ago")));
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	static final class Fail extends Exception {
		final int status, code;

		Fail(int status, int code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}

	static Fail fail(int code, String msg) {
		return new Fail(400, code, msg);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		try {
			Object result;
			synchronized (this) {
				result = dispatch(h);
			}
			if (result instanceof byte[]) {
				h.reply(200, h.path().endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", (byte[]) result);
			} else if (h.path().endsWith("softrecommend/list")) {
				h.json(200, result);
			} else {
				h.json(200, o("result", result));
			}
		} catch (Fail f) {
			h.json(f.status, o("code", f.code, "result", f.getMessage()));
		} catch (NumberFormatException e) {
			h.json(400, o("code", 20001, "result", "参数错误"));
		} catch (RuntimeException e) {
			h.json(500, o("code", 500, "result", String.valueOf(e)));
		}
	}

	Long caller(BlogHttp h) {
		String sid = h.sid();
		if (sid == null) {
			return null;
		}
		Long uid = sessions.get(sid);
		if (uid == null && sessionOwner != null) {
			uid = sessionOwner.apply(sid);
		}
		return uid;
	}

	Object dispatch(BlogHttp h) throws Fail, IOException {
		String path = h.path();
		if (orgUsers != null) {
			for (JSONObject u : orgUsers.get()) {
				users.putIfAbsent(u.optLong("uid"), u);
			}
		}
		if (path.startsWith("/face/") || path.startsWith("/image/")) {
			return picture(path);
		}
		if (path.contains("/softrecommend/")) {
			return softRecommend(h, path);
		}
		String action = h.param("mod") + "&" + h.param("code");
		if (path.endsWith("interf.php")) {
			action = "interf&" + h.param("code");
		} else if (!path.endsWith("api.php")) {
			throw new Fail(404, 404, "not found");
		}
		if (action.equals("alumnus_login&loginsid")) {
			return loginSid(h);
		}
		Long me = caller(h);
		if (me == null) {
			throw new Fail(401, 401, "登录已失效，请重新登录");
		}
		long uid = h.longParam("uid", me);
		long idMin = h.longParam("id_min", 0), idMax = h.longParam("id_max", Long.MAX_VALUE);
		switch (action) {
		case "public&topic":
			return o("topics", tweets(idMin, idMax, null, me));
		case "user&myfriendtopic":
			return o("topics", tweets(idMin, idMax, followingOf(me, true), me));
		case "user&topic":
			return o("topics", tweets(idMin, idMax, java.util.Collections.singleton(uid), me));
		case "topic&comment":
			return o("comments", comments(h.longParam("id", 0), idMin, idMax));
		case "topic&add":
			return add(h, me);
		case "topic&delete":
			deleteTweet(me, h.longParam("id", 0));
			return o();
		case "topic&show":
			return tweetJson(tweet(h.longParam("id", 0)));
		case "topic&uploadimage":
			return uploadImage(h);
		case "user&atmy":
			return o("topics", atMe(me, idMin, idMax));
		case "user&commentmy":
			return o("topics", commentsToMe(me, idMin, idMax));
		case "user&mycomment":
			return o("topics", myComments(me, idMin, idMax));
		case "user&show":
			return profile(uid, me);
		case "user&follow":
		case "user&fans":
			return o("users", relations(h, uid, me, action.equals("user&follow")));
		case "user&follownew":
			return o("users", follow(me, ids(h.param("uid")), true));
		case "user&followdel":
			return o("users", follow(me, ids(h.param("uid")), false));
		case "user&blacklist":
			return o("users", blacklist(h, h.longParam("suid", me)));
		case "user&blacklistnew":
			return o("id", block(h, me, true));
		case "user&blacklistdel":
			return o("id", block(h, me, false));
		case "user&uploadface":
			return uploadFace(h, me);
		case "alumnus_info&secondinfo":
		case "alumnus_info&flower_statue":
			return moreInfo(uid, me);
		case "alumnus_info&thirdinfo":
			return thirdInfo(uid, me);
		case "alumnus_info&thirdinfochange":
			return changeThirdInfo(h, me);
		case "alumnus_info&setsinauid":
			put(user(me), "sinauid", h.longParam("sinauid", 0));
			return o();
		case "alumnus_info&setversion":
			put(user(me), "version", h.param("version") != null ? h.param("version") : firstValue(h));
			return o();
		case "test&dbglog":
			debugLog.add(me + ": " + h.params);
			return o();
		case "alumnus_money&sign":
			return sign(me);
		case "alumnus_money&discount":
			return o("items", seed.optJSONArray("discounts"));
		case "alumnus_money&buyflower":
			return buyFlower(h, me);
		case "interf&floweradd":
			return sendFlower(h, me);
		case "friend&recommend":
			return o("items", recommend(me));
		case "friend&deg2friend":
			return o("items", secondDegree(h, me));
		case "alumnus_info&addphotocomment":
			return addPhotoComment(h, me);
		case "alumnus_info&getphotocomment":
			return o("comment", photoComments(h));
		case "alumnus_info&delphoto":
			return delPhoto(h, me);
		case "alumnus_info&getphotoinfo":
			return o("items", photoInfo(h, me));
		case "societies&rank":
			return o("items", societyRank(h, me));
		case "societies&quit":
			return quit(h, me);
		case "societies&memberadd":
			return memberAdd(h, me);
		case "societies&members":
			if (h.param("count") == null && h.param("page") == null) {
				return memberDel(h, me);
			}
			return o("items", memberList(h));
		case "societies&transfer":
			return transfer(h, me);
		case "societies&new":
			return newSociety(h, me);
		case "hidden_love&mylist":
		case "hidden_love&melist":
		case "hidden_love&add":
		case "hidden_love&del":
			return hiddenLove(h.param("code"), h, me);
		default:
			throw fail(404, "未知接口 " + action);
		}
	}

	// ---- session ----

	Object loginSid(BlogHttp h) throws Fail {
		Long uid = caller(h);
		if (uid == null && h.param("uid") != null) {
			uid = h.longParam("uid", 0);
		}
		if (uid == null || !users.containsKey(uid)) {
			throw new Fail(401, 401, "登录已失效，请重新登录");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, uid);
		h.ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; path=/");
		JSONObject u = users.get(uid);
		String version = u.optString("version", seed.optString("guideversion", "0"));
		return o("sid", sid, "uid", uid, "version", version);
	}

	static String firstValue(BlogHttp h) {
		for (Map.Entry<String, String> e : h.params.entrySet()) {
			if (!e.getKey().equals("mod") && !e.getKey().equals("code") && !e.getKey().equals("sid")) {
				return e.getValue();
			}
		}
		return "";
	}

	// ---- users ----

	JSONObject user(long uid) throws Fail {
		JSONObject u = users.get(uid);
		if (u == null) {
			throw fail(20003, "用户不存在");
		}
		return u;
	}

	boolean exists(long id) {
		return users.containsKey(id) || societies.containsKey(id);
	}

	String name(long id) {
		JSONObject u = users.containsKey(id) ? users.get(id) : societies.get(id);
		return u == null ? "" : u.optString("nickname");
	}

	static String face(long id) {
		return BASE + "face/" + id + ".png";
	}

	static void put(JSONObject j, String k, Object v) {
		try {
			j.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	boolean follows(long from, long to) {
		for (long[] f : follows) {
			if (f[1] == from && f[2] == to) {
				return true;
			}
		}
		return false;
	}

	boolean blocked(long owner, long uid) {
		for (long[] b : blacklist) {
			if (b[1] == owner && b[2] == uid) {
				return true;
			}
		}
		return false;
	}

	Set<Long> followingOf(long uid, boolean withSelf) {
		Set<Long> s = new LinkedHashSet<Long>();
		if (withSelf) {
			s.add(uid);
		}
		for (long[] f : follows) {
			if (f[1] == uid) {
				s.add(f[2]);
			}
		}
		return s;
	}

	int count(long uid, int side) {
		int n = 0;
		for (long[] f : follows) {
			if (f[side] == uid) {
				n++;
			}
		}
		return n;
	}

	int tweetCount(long uid) {
		int n = 0;
		for (Post p : posts.values()) {
			if (!p.comment && p.uid == uid) {
				n++;
			}
		}
		return n;
	}

	JSONObject profile(long uid, long me) throws Fail {
		if (societies.containsKey(uid)) {
			JSONObject s = societies.get(uid);
			return o("uid", uid, "nickname", s.optString("nickname"), "signature", s.optString("sign"), "email", "", "level", 0,
					"gender", 0, "face", s.optString("face", face(uid)), "topic_count", 0, "fans_count", count(uid, 2),
					"follow_count", 0, "topic_favorite_count", 0, "validate", 1, "aboutme", s.optString("sign"),
					"is_follow_me", 0, "is_follow", follows(me, uid) ? 1 : 0, "sinauid", 0);
		}
		JSONObject u = user(uid);
		JSONObject j = o("uid", uid, "nickname", u.optString("nickname"), "signature", u.optString("signature"),
				"email", u.optString("email"), "level", u.optInt("level"), "gender", u.optInt("gender"), "face", face(uid),
				"topic_count", tweetCount(uid), "fans_count", count(uid, 2), "follow_count", count(uid, 1),
				"topic_favorite_count", 0, "validate", u.optInt("validate"), "aboutme", u.optString("signature"),
				"is_follow_me", follows(uid, me) ? 1 : 0, "is_follow", follows(me, uid) ? 1 : 0, "sinauid", u.optLong("sinauid"));
		if (u.has("province")) {
			put(j, "province", u.optString("province"));
			put(j, "city", u.optString("city"));
		}
		return j;
	}

	JSONObject attention(long uid, long relId, long me) {
		JSONObject u = users.get(uid);
		boolean society = u == null;
		if (society) {
			u = societies.get(uid);
		}
		JSONObject j = o("uid", uid, "username", u.optString("username"), "nickname", u.optString("nickname"),
				"gender", u.optInt("gender"), "face", face(uid));
		if (u.has("province")) {
			put(j, "province", u.optString("province"));
			put(j, "city", u.optString("city"));
		}
		for (Object[] kv : new Object[][] {{"topic_count", tweetCount(uid)}, {"fans_count", count(uid, 2)},
				{"follow_count", count(uid, 1)}, {"validate", u.optInt("validate", society ? 1 : 0)}, {"id", relId},
				{"status", relation(relId) ? 1 : 0}, {"following", follows(me, uid) ? 1 : 0}, {"followed_by", follows(uid, me) ? 1 : 0},
				{"sinauid", u.optLong("sinauid")}, {"issociety", society ? 1 : 0}}) {
			put(j, (String) kv[0], kv[1]);
		}
		return j;
	}

	boolean relation(long relId) {
		for (long[] f : follows) {
			if (f[0] == relId) {
				return true;
			}
		}
		return false;
	}

	/** Records newest first, id_min < id < id_max when given, then page (from 1) of count. */
	static List<long[]> window(List<long[]> recs, BlogHttp h, int defCount) {
		long min = h.longParam("id_min", 0), max = h.longParam("id_max", Long.MAX_VALUE);
		int count = (int) h.longParam("count", defCount), page = (int) Math.max(1, h.longParam("page", 1));
		List<long[]> sorted = new ArrayList<long[]>();
		for (long[] r : recs) {
			if (r[0] > min && r[0] < max) {
				sorted.add(r);
			}
		}
		sorted.sort((a, b) -> Long.compare(b[0], a[0]));
		int from = Math.min(sorted.size(), (page - 1) * count);
		return sorted.subList(from, Math.min(sorted.size(), from + count));
	}

	JSONArray relations(BlogHttp h, long uid, long me, boolean following) throws Fail {
		if (!exists(uid)) {
			throw fail(20003, "用户不存在");
		}
		List<long[]> recs = new ArrayList<long[]>();
		for (long[] f : follows) {
			if (f[following ? 1 : 2] == uid) {
				recs.add(f);
			}
		}
		JSONArray a = new JSONArray();
		for (long[] f : window(recs, h, PAGE)) {
			a.put(attention(following ? f[2] : f[1], f[0], me));
		}
		return a;
	}

	static List<Long> ids(String csv) {
		List<Long> ids = new ArrayList<Long>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty()) {
					ids.add(Long.parseLong(s.trim()));
				}
			}
		}
		return ids;
	}

	JSONArray follow(long me, List<Long> uids, boolean add) throws Fail {
		if (uids.isEmpty()) {
			throw fail(20001, "参数错误");
		}
		JSONArray a = new JSONArray();
		for (long uid : uids) {
			if (!exists(uid)) {
				throw fail(20003, "用户不存在");
			}
			if (add && uid == me) {
				throw fail(20504, "不能关注自己");
			}
			if (add && blocked(uid, me)) {
				throw fail(20505, "对方已将你加入黑名单，无法关注");
			}
			long rel = 0;
			for (java.util.Iterator<long[]> it = follows.iterator(); it.hasNext();) {
				long[] f = it.next();
				if (f[1] == me && f[2] == uid) {
					rel = f[0];
					if (!add) {
						it.remove();
					}
				}
			}
			if (add && rel == 0) {
				follows.add(new long[] {rel = nextRel++, me, uid});
			}
			followChanged(me, uid);
			if (rel != 0) {
				a.put(attention(uid, rel, me));
			}
		}
		return a;
	}

	/** The follow from → to made or dropped (the organisation server's follows are these too). */
	void setFollow(long from, long to, boolean on) {
		if (!on) {
			follows.removeIf(f -> f[1] == from && f[2] == to);
		} else if (!follows(from, to)) {
			follows.add(new long[] {nextRel++, from, to});
		}
	}

	private void followChanged(long from, long to) {
		if (followChanged != null) {
			followChanged.accept(from, to);
		}
	}

	JSONArray blacklist(BlogHttp h, long owner) {
		List<long[]> recs = new ArrayList<long[]>();
		for (long[] b : blacklist) {
			if (b[1] == owner) {
				recs.add(b);
			}
		}
		JSONArray a = new JSONArray();
		for (long[] b : window(recs, h, PAGE)) {
			a.put(o("uid", b[2], "id", b[0], "status", 1));
		}
		return a;
	}

	JSONArray block(BlogHttp h, long me, boolean add) throws Fail {
		long owner = h.longParam("suid", me);
		if (owner != me && (!societies.containsKey(owner) || societies.get(owner).optLong("owner") != me)) {
			throw fail(20401, "没有权限");
		}
		JSONArray a = new JSONArray();
		for (long uid : ids(h.param("uid"))) {
			if (!exists(uid)) {
				throw fail(20003, "用户不存在");
			}
			long id = 0;
			for (java.util.Iterator<long[]> it = blacklist.iterator(); it.hasNext();) {
				long[] b = it.next();
				if (b[1] == owner && b[2] == uid) {
					id = b[0];
					if (!add) {
						it.remove();
					}
				}
			}
			if (add && id == 0) {
				blacklist.add(new long[] {id = nextRel++, owner, uid});
				follows.removeIf(f -> f[1] == owner && f[2] == uid || f[1] == uid && f[2] == owner);
				followChanged(owner, uid);
				followChanged(uid, owner);
			}
			a.put(id);
		}
		return a;
	}

	// ---- tweets and comments ----

	Post newPost(long uid, String content, String type) {
		Post p = new Post();
		p.id = nextId++;
		p.uid = uid;
		p.content = content;
		p.type = type;
		p.addtime = now();
		posts.put(p.id, p);
		return p;
	}

	Post tweet(long id) throws Fail {
		Post p = posts.get(id);
		if (p == null || p.comment) {
			throw fail(20101, "微博不存在或已被删除");
		}
		return p;
	}

	JSONObject author(JSONObject j, long uid) {
		JSONObject u = users.get(uid);
		put(j, "uid", uid);
		put(j, "nickname", name(uid));
		put(j, "face", face(uid));
		put(j, "face_original", face(uid));
		put(j, "validate", u == null ? 0 : u.optInt("validate"));
		put(j, "unitid", u == null ? 0 : u.optLong("unitid"));
		return j;
	}

	JSONObject tweetJson(Post t) {
		JSONObject j = author(o("tid", t.id, "raw_content", t.content, "from_html", "手机客户端", "sinaid", t.sinaid,
				"replys", t.replys, "forwards", t.forwards, "addtime", t.addtime, "type", t.type,
				"topic_type", t.images.isEmpty() ? "text" : "image"), t.uid);
		if (!t.images.isEmpty()) {
			JSONArray list = new JSONArray();
			for (long id : t.images) {
				String url = BASE + "image/" + id + ".png";
				int[] size = imageSize(images.get(id));
				list.put(o("id", id, "image", url, "image_small", url, "image_middle", url, "image_big", url,
						"image_original", url, "image_width", size[0], "image_height", size[1]));
			}
			put(j, "image_list", list);
		}
		Post root = posts.get(t.root);
		if (t.root != 0 && root != null) {
			put(j, "root_topics", tweetJson(root));
		}
		return j;
	}

	/** A comment; it also carries the tweet keys, as a retweet with comment reads the same reply as a tweet. */
	JSONObject commentJson(Post c, boolean withTargets) {
		JSONObject j = author(o("tid", c.id, "tweet_id", c.tweet, "raw_content", c.content, "addtime", c.addtime,
				"from_html", "手机客户端", "sinaid", c.sinaid, "type", "reply", "replys", 0, "forwards", 0, "topic_type", "text"), c.uid);
		Post t = posts.get(c.tweet);
		if (withTargets && t != null) {
			Post to = c.replyTo != 0 ? posts.get(c.replyTo) : null;
			put(j, "to_topics", to != null ? commentJson(to, false) : tweetJson(t));
			put(j, "root_topics", tweetJson(t));
		}
		return j;
	}

	static boolean inRange(long id, long min, long max) {
		return id > min && id <= max;
	}

	JSONArray tweets(long min, long max, Set<Long> authors, long me) {
		JSONArray a = new JSONArray();
		for (Post p : posts.descendingMap().values()) {
			if (a.length() < PAGE && !p.comment && inRange(p.id, min, max) && (authors == null || authors.contains(p.uid))
					&& !blocked(me, p.uid)) {
				a.put(tweetJson(p));
			}
		}
		return a;
	}

	JSONArray comments(long tid, long min, long max) throws Fail {
		tweet(tid);
		JSONArray a = new JSONArray();
		for (Post p : posts.descendingMap().values()) {
			if (a.length() < PAGE && p.comment && p.tweet == tid && inRange(p.id, min, max)) {
				a.put(commentJson(p, true));
			}
		}
		return a;
	}

	JSONArray atMe(long me, long min, long max) throws Fail {
		String at = "@" + user(me).optString("nickname");
		JSONArray a = new JSONArray();
		for (Post p : posts.descendingMap().values()) {
			if (a.length() < PAGE && p.content.contains(at) && inRange(p.id, min, max)
					&& (!p.comment || posts.containsKey(p.tweet))) {
				a.put(p.comment ? commentJson(p, true) : tweetJson(p));
			}
		}
		return a;
	}

	JSONArray commentsToMe(long me, long min, long max) {
		JSONArray a = new JSONArray();
		for (Post p : posts.descendingMap().values()) {
			Post t = posts.get(p.tweet), to = posts.get(p.replyTo);
			if (a.length() < PAGE && p.comment && p.uid != me && t != null && inRange(p.id, min, max)
					&& (t.uid == me || to != null && to.uid == me)) {
				a.put(commentJson(p, true));
			}
		}
		return a;
	}

	JSONArray myComments(long me, long min, long max) {
		JSONArray a = new JSONArray();
		for (Post p : posts.descendingMap().values()) {
			if (a.length() < PAGE && p.comment && p.uid == me && posts.containsKey(p.tweet) && inRange(p.id, min, max)) {
				a.put(commentJson(p, true));
			}
		}
		return a;
	}

	Object add(BlogHttp h, long me) throws Fail {
		String content = h.param("content") == null ? "" : h.param("content").trim();
		String type = h.param("type") == null ? "first" : h.param("type");
		long totid = h.longParam("totid", 0);
		if (content.codePointCount(0, content.length()) > 140) {
			throw fail(20012, "内容不能超过140个字");
		}
		if (type.equals("first") || type.equals("both") && totid == 0) {
			if (content.isEmpty()) {
				throw fail(20008, "内容不能为空");
			}
			Post p = newPost(me, content, "first");
			p.sinaid = h.longParam("sinaid", 0);
			for (long id : ids(h.param("imageid"))) {
				if (!images.containsKey(id)) {
					throw fail(20020, "图片不存在");
				}
				p.images.add(id);
			}
			return tweetJson(p);
		}
		Post target = posts.get(totid);
		if (target == null) {
			throw fail(20101, "微博不存在或已被删除");
		}
		if (type.equals("forward")) {
			Post orig = target.comment ? tweet(target.tweet) : target;
			Post p = newPost(me, content.isEmpty() ? "转发微博" : content, "forward");
			p.sinaid = h.longParam("sinaid", 0);
			p.root = orig.root != 0 ? orig.root : orig.id;
			orig.forwards++;
			if (posts.containsKey(p.root) && p.root != orig.id) {
				posts.get(p.root).forwards++;
			}
			return tweetJson(p);
		}
		if (content.isEmpty()) {
			throw fail(20008, "评论内容不能为空");
		}
		Post t = target.comment ? tweet(target.tweet) : target;
		if (blocked(t.uid, me)) {
			throw fail(20505, "对方已将你加入黑名单，无法评论");
		}
		Post c = newPost(me, content, "reply");
		c.comment = true;
		c.tweet = t.id;
		c.replyTo = target.comment ? target.id : 0;
		c.sinaid = h.longParam("sinaid", 0);
		t.replys++;
		return commentJson(c, true);
	}

	void deleteTweet(long me, long id) throws Fail {
		Post p = posts.get(id);
		if (p == null) {
			throw fail(20101, "微博不存在或已被删除");
		}
		if (p.uid != me) {
			throw fail(20102, "不能删除别人的微博");
		}
		posts.remove(id);
		if (p.comment && posts.containsKey(p.tweet)) {
			posts.get(p.tweet).replys--;
		}
	}

	Object uploadImage(BlogHttp h) throws Fail {
		byte[] data = h.files.isEmpty() ? h.body : h.files.values().iterator().next();
		if (data.length == 0) {
			throw fail(20021, "图片为空");
		}
		long id = nextImage++;
		images.put(id, data);
		return o("id", id);
	}

	static int[] imageSize(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			return img == null ? new int[2] : new int[] {img.getWidth(), img.getHeight()};
		} catch (Exception e) {
			return new int[2];
		}
	}

	Object picture(String path) throws Fail, IOException {
		String id = path.replaceAll(".*/", "").replace(".png", "");
		if (path.startsWith("/image/")) {
			byte[] data = images.get(Long.parseLong(id));
			if (data == null) {
				throw new Fail(404, 404, "not found");
			}
			return data;
		}
		long uid = Long.parseLong(id);
		if (!exists(uid)) {
			throw new Fail(404, 404, "not found");
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((uid % 12) / 12f, 0.5f, 0.85f));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- profile extras, coins and flowers ----

	JSONObject moreInfo(long uid, long me) throws Fail {
		if (societies.containsKey(uid)) {
			JSONObject s = societies.get(uid);
			return o("nickname", s.optString("nickname"), "f_flower_count", s.optInt("flowers"), "t_flower_count", 0,
					"alumnus_coin", "0", "issend", flowersSent.contains(me + ":" + uid + ":" + today()) ? 1 : 0, "issign", 0,
					"qid", "", "inblacklist", blocked(me, uid) ? 1 : 0, "sinauid", 0);
		}
		JSONObject u = user(uid);
		return o("nickname", u.optString("nickname"), "f_flower_count", u.optInt("received"), "t_flower_count",
				u.optInt("flowers"), "alumnus_coin", String.valueOf(u.optInt("coin")),
				"issend", flowersSent.contains(me + ":" + uid + ":" + today()) ? 1 : 0,
				"issign", today().equals(signed.get(uid)) ? 1 : 0, "qid", u.optString("qid"),
				"inblacklist", blocked(me, uid) ? 1 : 0, "sinauid", u.optLong("sinauid"));
	}

	Object sign(long me) throws Fail {
		JSONObject u = user(me);
		if (today().equals(signed.get(me))) {
			throw fail(169, "今天已经签到过了");
		}
		signed.put(me, today());
		int add = seed.optInt("signcoin", 5);
		put(u, "coin", u.optInt("coin") + add);
		coinLog.add(o("uid", me, "change", add, "time", now()));
		return o("alumnus_coin", String.valueOf(u.optInt("coin")), "addcoin", String.valueOf(add));
	}

	Object buyFlower(BlogHttp h, long me) throws Fail {
		JSONObject u = user(me);
		int number = (int) h.longParam("flower", h.longParam("number", h.longParam("count", 0)));
		if (number <= 0) {
			throw fail(20001, "参数错误");
		}
		int price = number * seed.optInt("flowerprice", 2);
		JSONArray d = seed.optJSONArray("discounts");
		for (int i = 0; i < d.length(); i++) {
			if (d.optJSONObject(i).optInt("flower_number") == number) {
				price = d.optJSONObject(i).optInt("price");
			}
		}
		if (u.optInt("coin") < price) {
			throw fail(20301, "金币不足");
		}
		put(u, "coin", u.optInt("coin") - price);
		coinLog.add(o("uid", me, "change", -price, "time", now()));
		put(u, "flowers", u.optInt("flowers") + number);
		return o("alumnus_coin", String.valueOf(u.optInt("coin")), "t_flower_count", u.optInt("flowers"), "spend",
				String.valueOf(price));
	}

	Object sendFlower(BlogHttp h, long me) throws Fail {
		JSONObject u = user(me);
		long to = h.longParam("tuid", h.longParam("uid", 0));
		int number = (int) h.longParam("number", h.longParam("num", 1));
		if (!exists(to) || to == me) {
			throw fail(20003, "不能给该用户送花");
		}
		if (number <= 0 || u.optInt("flowers") < number) {
			throw fail(20302, "鲜花不足");
		}
		JSONObject target = giveFlowers(me, to, number);
		return o("t_flower_count", u.optInt("flowers"), "f_flower_count", target.optInt(users.containsKey(to) ? "received" : "flowers"));
	}

	/** Moves flowers from me to a user or society and records it; the caller has checked both. */
	JSONObject giveFlowers(long me, long to, int number) {
		JSONObject u = users.get(me);
		put(u, "flowers", u.optInt("flowers") - number);
		JSONObject target = users.containsKey(to) ? users.get(to) : societies.get(to);
		String key = users.containsKey(to) ? "received" : "flowers";
		put(target, key, target.optInt(key) + number);
		flowersSent.add(me + ":" + to + ":" + today());
		flowerLog.add(o("fuid", me, "tuid", to, "dateline", now(), "count", number));
		return target;
	}

	/** The user's organisation record, when there is one, with the microblog's profile keys over it. */
	JSONObject thirdInfo(long uid, long me) throws Fail {
		JSONObject u = user(uid);
		boolean open = uid == me || u.optInt("contact_open") == 1;
		JSONObject record = orgRecord == null ? null : orgRecord.apply(uid);
		JSONObject a = record == null ? o() : record;
		JSONObject info = o("uid", uid, "username", u.optString("nickname"), "contact_open", u.optInt("contact_open"),
				"home_province", u.optString("province"), "home_city", u.optString("city"),
				"bday", u.optString("bday", "0000-00-00"), "gender", u.optInt("gender"),
				"mobilephone", open ? u.optString("mobilephone") : "", "email", open ? u.optString("email") : "",
				"signature", u.optString("signature"), "following", follows(me, uid) ? 1 : 0,
				"followed_by", follows(uid, me) ? 1 : 0);
		for (java.util.Iterator<String> it = info.keys(); it.hasNext();) {
			String k = it.next();
			put(a, k, info.opt(k));
		}
		return a;
	}

	Object changeThirdInfo(BlogHttp h, long me) throws Fail {
		JSONObject u = user(me);
		String[][] keys = {{"contact_open", "contact_open"}, {"home_province", "province"}, {"home_city", "city"},
				{"bday", "bday"}, {"gender", "gender"}, {"mobilephone", "mobilephone"}, {"email", "email"},
				{"signature", "signature"}};
		JSONObject shared = o();
		for (String[] k : keys) {
			String v = h.param("thirdinfo[" + k[0] + "]");
			if (v != null) {
				put(u, k[1], k[1].equals("gender") || k[1].equals("contact_open") ? (Object) Integer.valueOf(v) : v);
				put(shared, k[1].equals("bday") ? "birthday" : k[1], v);
			}
		}
		if (profileChanged != null) {
			profileChanged.accept(me, shared);
		}
		return o();
	}

	JSONArray recommend(long me) throws Fail {
		long unit = user(me).optLong("unitid");
		JSONArray a = new JSONArray();
		for (JSONObject u : new TreeMap<Long, JSONObject>(users).values()) {
			long uid = u.optLong("uid");
			if (uid != me && !follows(me, uid) && !blocked(me, uid) && u.optLong("unitid") == unit) {
				a.put(o("uid", uid, "gender", u.optInt("gender"), "nickname", u.optString("nickname")));
			}
		}
		return a;
	}

	JSONArray secondDegree(BlogHttp h, long me) throws Fail {
		long unit = user(me).optLong("unitid");
		Set<Long> mine = followingOf(me, true);
		List<JSONObject> found = new ArrayList<JSONObject>();
		Set<Long> seen = new HashSet<Long>();
		for (long f : mine) {
			for (long uid : followingOf(f, false)) {
				if (!mine.contains(uid) && users.containsKey(uid) && seen.add(uid)) {
					found.add(o("uid", uid, "data", 1, "nickname", name(uid)));
				}
			}
		}
		for (long uid : new TreeMap<Long, JSONObject>(users).keySet()) {
			if (!mine.contains(uid) && users.get(uid).optLong("unitid") == unit && seen.add(uid)) {
				found.add(o("uid", uid, "data", 0, "nickname", name(uid)));
			}
		}
		int count = (int) h.longParam("count", PAGE), page = (int) Math.max(1, h.longParam("page", 1));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
			a.put(found.get(i));
		}
		return a;
	}

	// ---- photos ----

	JSONObject photo(String pid) throws Fail {
		JSONObject p = photos.get(pid);
		Long owner = p == null && albumPhotoOwner != null ? albumPhotoOwner.apply(pid) : null;
		if (owner != null) {
			p = o("pid", pid, "owner", owner, "praise", new JSONArray());
			photos.put(pid, p);
		}
		if (p == null) {
			throw fail(20201, "照片不存在");
		}
		return p;
	}

	JSONObject photoCommentJson(JSONObject c) {
		long uid = c.optLong("uid");
		return o("uid", uid, "nickname", name(uid), "face_url", face(uid), "dateline", c.optLong("dateline"),
				"content", c.optString("content"), "cid", c.optString("cid"));
	}

	Object addPhotoComment(BlogHttp h, long me) throws Fail {
		String pid = h.param("pid");
		photo(pid);
		String text = h.param("comment") == null ? "" : h.param("comment").trim();
		if (text.isEmpty()) {
			throw fail(20008, "评论内容不能为空");
		}
		JSONObject c = o("cid", String.valueOf(nextPhotoComment++), "pid", pid, "uid", me, "content", text, "dateline", now());
		photoComments.add(c);
		return photoCommentJson(c);
	}

	JSONArray photoComments(BlogHttp h) throws Fail {
		String pid = h.param("pid");
		photo(pid);
		List<long[]> recs = new ArrayList<long[]>();
		for (int i = 0; i < photoComments.size(); i++) {
			if (photoComments.get(i).optString("pid").equals(pid)) {
				recs.add(new long[] {Long.parseLong(photoComments.get(i).optString("cid")), i});
			}
		}
		JSONArray a = new JSONArray();
		for (long[] r : window(recs, h, PAGE)) {
			a.put(photoCommentJson(photoComments.get((int) r[1])));
		}
		return a;
	}

	Object delPhoto(BlogHttp h, long me) throws Fail {
		String pid = h.param("pid");
		if (photo(pid).optLong("owner") != me) {
			throw fail(20202, "不能删除别人的照片");
		}
		photos.remove(pid);
		photoComments.removeIf(c -> c.optString("pid").equals(pid));
		return o();
	}

	JSONArray photoInfo(BlogHttp h, long me) throws Fail {
		JSONArray a = new JSONArray();
		for (String pid : (h.param("pid") == null ? "" : h.param("pid")).split(",")) {
			JSONObject p = photo(pid.trim());
			int comments = 0;
			for (JSONObject c : photoComments) {
				comments += c.optString("pid").equals(pid.trim()) ? 1 : 0;
			}
			JSONArray praise = p.optJSONArray("praise");
			boolean mine = false;
			for (int i = 0; i < praise.length(); i++) {
				mine |= praise.optLong(i) == me;
			}
			a.put(o("praise_count", praise.length(), "comment_count", comments, "ispraise", mine ? 1 : 0));
		}
		return a;
	}

	// ---- recommended software ----

	/** list: {"appver", "softs"} for the list version the seed holds; icon/N.png and download/N.apk of a listed soft. */
	Object softRecommend(BlogHttp h, String path) throws Fail, IOException {
		JSONObject list = seed.optJSONObject("softrecommend");
		String base = "http://service.example/softrecommend/";
		if (path.endsWith("/list")) {
			JSONArray softs = new JSONArray();
			for (int i = 0; i < list.optJSONArray("softs").length(); i++) {
				JSONObject s = list.optJSONArray("softs").optJSONObject(i);
				softs.put(o("softid", s.optString("softid"), "softname", s.optString("softname"), "typename",
						s.optString("typename"), "license", s.optString("license"), "company", s.optString("company"),
						"describe", s.optString("describe"), "rating", s.optDouble("rating", 0), "icon",
						base + "icon/" + s.optString("softid") + ".png", "url", base + "download/" + s.optString("softid") + ".apk"));
			}
			return o("appver", list.optInt("appver"), "softs", softs);
		}
		String id = path.replaceAll(".*/", "").replaceAll("\\.(png|apk)$", "");
		for (int i = 0; i < list.optJSONArray("softs").length(); i++) {
			JSONObject s = list.optJSONArray("softs").optJSONObject(i);
			if (s.optString("softid").equals(id) && path.contains("/download/")) {
				return (s.optString("softname") + " " + s.optString("version")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			} else if (s.optString("softid").equals(id) && path.contains("/icon/")) {
				BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = img.getGraphics();
				g.setColor(Color.decode(s.optString("color", "#3a7bd5")));
				g.fillRect(0, 0, 48, 48);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return out.toByteArray();
			}
		}
		throw new Fail(404, 404, "not found");
	}

	// ---- societies ----

	JSONObject society(long suid) throws Fail {
		JSONObject s = societies.get(suid);
		if (s == null) {
			throw fail(20601, "社团不存在");
		}
		return s;
	}

	JSONObject societyJson(JSONObject s, int rank, long me) {
		long suid = s.optLong("suid");
		return o("suid", suid, "nickname", s.optString("nickname"), "sign", s.optString("sign"), "flowers",
				s.optInt("flowers"), "face", s.optString("face", face(suid)), "lift", s.optInt("lift"), "rank", rank,
				"following", follows(me, suid) ? 1 : 0, "type", s.optInt("type"));
	}

	JSONArray societyRank(BlogHttp h, long me) {
		int type = (int) h.longParam("type", 0);
		List<JSONObject> list = new ArrayList<JSONObject>(societies.values());
		list.sort((a, b) -> a.optInt("flowers") != b.optInt("flowers") ? b.optInt("flowers") - a.optInt("flowers")
				: Long.compare(a.optLong("suid"), b.optLong("suid")));
		List<long[]> recs = new ArrayList<long[]>();
		for (int i = 0; i < list.size(); i++) {
			if (type == 0 || list.get(i).optInt("type") == type) {
				recs.add(new long[] {list.size() - i, i});
			}
		}
		JSONArray a = new JSONArray();
		for (long[] r : window(recs, h, 30)) {
			a.put(societyJson(list.get((int) r[1]), (int) r[1] + 1, me));
		}
		return a;
	}

	void ownerOnly(JSONObject s, long me) throws Fail {
		if (s.optLong("owner") != me) {
			throw fail(20401, "只有社长可以这样做");
		}
	}

	Object quit(BlogHttp h, long me) throws Fail {
		long suid = h.longParam("suid", 0);
		JSONObject s = society(suid);
		if (!members.get(suid).contains(me)) {
			throw fail(20602, "你不是该社团成员");
		}
		if (s.optLong("owner") == me) {
			throw fail(20603, "社长不能退出社团，请先转让");
		}
		members.get(suid).remove(me);
		return o();
	}

	Object memberAdd(BlogHttp h, long me) throws Fail {
		long suid = h.longParam("suid", 0);
		ownerOnly(society(suid), me);
		for (long uid : ids(h.param("uid"))) {
			user(uid);
			if (!members.get(suid).contains(uid)) {
				members.get(suid).add(uid);
			}
		}
		return o();
	}

	Object memberDel(BlogHttp h, long me) throws Fail {
		long suid = h.longParam("suid", 0);
		JSONObject s = society(suid);
		ownerOnly(s, me);
		for (long uid : ids(h.param("uid"))) {
			if (uid != s.optLong("owner")) {
				members.get(suid).remove(uid);
			}
		}
		return o();
	}

	JSONArray memberList(BlogHttp h) throws Fail {
		long suid = h.longParam("suid", 0);
		JSONObject s = society(suid);
		List<long[]> recs = new ArrayList<long[]>();
		List<Long> m = members.get(suid);
		for (int i = 0; i < m.size(); i++) {
			recs.add(new long[] {m.size() - i, m.get(i)});
		}
		JSONArray a = new JSONArray();
		for (long[] r : window(recs, h, 30)) {
			a.put(o("uid", r[1], "nickname", name(r[1]), "face_url", face(r[1]), "grade", r[1] == s.optLong("owner") ? 1 : 0));
		}
		return a;
	}

	Object transfer(BlogHttp h, long me) throws Fail {
		long suid = h.longParam("suid", 0), uid = h.longParam("uid", 0);
		JSONObject s = society(suid);
		ownerOnly(s, me);
		if (!members.get(suid).contains(uid)) {
			throw fail(20602, "只能转让给社团成员");
		}
		put(s, "owner", uid);
		return o();
	}

	Object newSociety(BlogHttp h, long me) throws Fail {
		String name = h.param("qname") == null ? "" : h.param("qname").trim();
		if (name.isEmpty()) {
			throw fail(20001, "社团名称不能为空");
		}
		for (JSONObject s : societies.values()) {
			if (s.optString("nickname").equals(name)) {
				throw fail(20604, "社团名称已存在");
			}
		}
		long suid = 50001;
		while (societies.containsKey(suid) || users.containsKey(suid)) {
			suid++;
		}
		long owner = h.longParam("uid", me);
		JSONObject s = o("suid", suid, "nickname", name, "sign", "", "owner", owner, "type", 1, "flowers", 0, "lift", 0,
				"qid", h.param("qid"));
		societies.put(suid, s);
		members.put(suid, new ArrayList<Long>(java.util.Collections.singleton(owner)));
		return societyJson(s, societies.size(), me);
	}

	Object uploadFace(BlogHttp h, long me) throws Fail {
		JSONObject s = society(h.longParam("suid", 0));
		ownerOnly(s, me);
		String pic = h.param("pic") == null ? "" : h.param("pic");
		long id = nextImage++;
		images.put(id, pic.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		put(s, "face", BASE + "image/" + id + ".png");
		return o("face_url", s.optString("face"));
	}

	// ---- hidden love ----

	Object hiddenLove(String what, BlogHttp h, long me) throws Fail {
		long uid = h.longParam("uid", 0);
		switch (what) {
		case "mylist": {
			JSONArray a = new JSONArray();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (long[] l : hiddenLove) {
				if (l[0] == me) {
					boolean mutual = false;
					for (long[] r : hiddenLove) {
						mutual |= r[0] == l[1] && r[1] == me;
					}
					a.put(o("uid", l[1], "nickname", name(l[1]), "begintime", df.format(new Date(l[2] * 1000)),
							"begintime2", String.valueOf(l[2]), "endtime", df.format(new Date((l[2] + 30L * 86400) * 1000)),
							"mutual", mutual ? 1 : 0));
				}
			}
			return o("info", a);
		}
		case "melist": {
			int n = 0;
			for (long[] l : hiddenLove) {
				n += l[1] == me ? 1 : 0;
			}
			return o("total", n);
		}
		case "add":
			user(uid);
			if (uid == me) {
				throw fail(20001, "不能暗恋自己");
			}
			hiddenLove.removeIf(l -> l[0] == me && l[1] == uid);
			hiddenLove.add(new long[] {me, uid, now()});
			return o();
		default:
			if (!hiddenLove.removeIf(l -> l[0] == me && l[1] == uid)) {
				throw fail(20003, "没有暗恋该用户");
			}
			return o();
		}
	}
}
