/*
 * Stand-in, not the product: the OA notice pages on desk.oa.example that the program opens in
 * WebViews (`m_notice/index` lists a member's notices, `m_notice/show/<id>/` shows one and marks it
 * read) and the notice badge (`notice/unread_num` → {"1011": unread}). Notices and their readers
 * come from notices-seed.json. notifyList(…) gives the organisation server's notice list the same ids.
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Keeps the seeded notices in a list and their read marks as "uid:id" strings in a set, both read
 * and changed under this instance's monitor. start() builds the single instance and registers it
 * for its host. handle needs a sid and a positive uid before any page, picks a member's notices
 * through of(uid) by each notice's "to" array, and marks a notice read when its page is shown.
 */
public final class NoticeServer implements HttpHandler {
	private static NoticeServer instance;
	final List<JSONObject> notices = new ArrayList<JSONObject>();
	final Set<String> read = new HashSet<String>(); // "uid:id"

	public static synchronized NoticeServer start() throws IOException {
		if (instance == null) {
			instance = new NoticeServer(BlogHttp.seed("notices-seed.json"));
			HttpFront.register(instance, "desk.oa.example");
		}
		return instance;
	}

	NoticeServer(JSONObject seed) {
		JSONArray a = seed.optJSONArray("notices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject n = a.optJSONObject(i);
			notices.add(n);
			JSONArray r = n.optJSONArray("read");
			for (int j = 0; r != null && j < r.length(); j++) {
				read.add(r.optLong(j) + ":" + n.optLong("id"));
			}
		}
	}

	/**
	 * The member's notices as the organisation server lists them (`news/notifylist`):
	 * {"notify": [{notify_id, title, add_time}]}, newest first; their ids open the pages here.
	 */
	public static JSONObject notifyList(long uid, int start, int size) throws IOException {
		NoticeServer s = start();
		JSONArray list = new JSONArray();
		synchronized (s) {
			List<JSONObject> mine = s.of(uid);
			mine.sort((a, b) -> Long.compare(a.optLong("ago"), b.optLong("ago")));
			for (int i = Math.max(0, start); i < mine.size() && i < start + size; i++) {
				JSONObject n = mine.get(i);
				list.put(MicroblogServer.o("notify_id", n.optLong("id"), "title", n.optString("title"), "add_time",
						System.currentTimeMillis() / 1000L - n.optLong("ago")));
			}
		}
		return MicroblogServer.o("notify", list);
	}

	List<JSONObject> of(long uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject n : notices) {
			JSONArray to = n.optJSONArray("to");
			for (int i = 0; i < to.length(); i++) {
				if (to.optLong(i) == uid) {
					mine.add(n);
				}
			}
		}
		return mine;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		String path = h.path();
		long uid = h.longParam("uid", 0);
		String q = "?sid=" + h.sid() + "&uid=" + uid + "&un_showbar=3";
		synchronized (this) {
			if (h.sid() == null || h.sid().isEmpty() || uid <= 0) {
				if (path.startsWith("/notice/")) {
					h.json(401, MicroblogServer.o("code", 401, "msg", "请先登录"));
				} else {
					h.html(401, page("请先登录", "<p>会话已失效，请重新登录。</p>"));
				}
			} else if (path.startsWith("/notice/unread_num")) {
				int n = 0;
				for (JSONObject x : of(uid)) {
					n += read.contains(uid + ":" + x.optLong("id")) ? 0 : 1;
				}
				h.json(200, MicroblogServer.o("1011", n));
			} else if (path.matches("/m_notice/index/?")) {
				StringBuilder b = new StringBuilder("<ul>");
				for (JSONObject x : of(uid)) {
					b.append("<li><a href=\"/m_notice/show/").append(x.optLong("id")).append("/").append(q).append("\">")
							.append(read.contains(uid + ":" + x.optLong("id")) ? "" : "[未读] ").append(esc(x.optString("title")))
							.append("</a> <small>").append(date(x)).append("</small></li>");
				}
				h.html(200, page("通知公告", b.append("</ul>").toString()));
			} else if (path.matches("/m_notice/show/\\d+/?")) {
				long id = Long.parseLong(path.replaceAll("\\D", ""));
				JSONObject x = null;
				for (JSONObject n : of(uid)) {
					x = n.optLong("id") == id ? n : x;
				}
				if (x == null) {
					h.html(404, page("通知公告", "<p>该通知不存在或您无权查看。</p>"));
				} else {
					read.add(uid + ":" + id);
					h.html(200, page(esc(x.optString("title")), "<p><small>" + esc(x.optString("author")) + " " + date(x)
							+ "</small></p><p>" + esc(x.optString("content")) + "</p><p><a href=\"/m_notice/index" + q + "\">返回列表</a></p>"));
				}
			} else {
				h.html(404, page("404", "<p>页面不存在</p>"));
			}
		}
	}

	static String date(JSONObject n) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - n.optLong("ago") * 1000L));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
