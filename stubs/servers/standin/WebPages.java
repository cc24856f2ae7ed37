/*
 * Stand-in, not the product: the web pages the program opens in its WebViews that no other stand-in
 * serves, as plain HTML forms on the data of Org and of the chat stand-in:
 * - account.example/uaplogin/forget/phone (or /email), 忘记密码?: a code for the account of a member's
 *   mobile (or e-mail), "sent" as the join stand-in sends one (written to the log), then a new password;
 * - portal.example/m_join?…&sid=…, 选择身份 → 添加新身份: the signed-in account takes a member record of a
 *   unit that has no account yet (unit code, name and mobile, and a code sent to that mobile) as a new identity;
 * - portal.example/feedback/protocol: the user agreement (pages-seed.json);
 * - oa.example/m_login/register_submit?…&sid=…, 创建单位: a new unit whose first member is the signed-in
 *   account; the page then calls the program's create_unit_succeed (its "myjs" interface);
 * - chat.example/imroam/chat?sid=…&fid=…, 聊天设置 → 云消息: the chat texts that the chat stand-in relayed
 *   between the signed-in member and fid, oldest first.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.Org.Unit;
import standin.Org.User;

final class WebPages implements HttpHandler {
	private static WebPages instance;
	private final Org org = Org.get();
	private final JSONObject seed;
	/** mobile or e-mail -> the code sent to it. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** fixed seed: the same steps in a new run get the same codes */
	private final Random random = new Random(29);

	private WebPages() throws IOException {
		seed = BlogHttp.seed("pages-seed.json");
	}

	static synchronized WebPages get() throws IOException {
		if (instance == null) {
			instance = new WebPages();
		}
		return instance;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		serve(new Req(ex));
	}

	void serve(Req r) throws IOException {
		String[] page;
		synchronized (org) {
			page = route(r);
		}
		r.send(Integer.parseInt(page[0]), "text/html; charset=utf-8", NoticeServer.page(page[1], page[2]).getBytes(StandardCharsets.UTF_8));
	}

	/** {status, title, body} of the page asked for. */
	String[] route(Req r) {
		String p = r.path;
		if (p.endsWith("/uaplogin/forget/phone") || p.endsWith("/uaplogin/forget/email")) {
			return forget(r, p.endsWith("email"));
		} else if (p.equals("/feedback/protocol")) {
			StringBuilder b = new StringBuilder();
			JSONArray a = seed.optJSONArray("agreement");
			for (int i = 0; i < a.length(); i++) {
				b.append("<p>").append(NoticeServer.esc(a.optString(i))).append("</p>");
			}
			return new String[] { "200", "用户协议", b.toString() };
		}
		Org.Session s = null;
		for (String sid : r.sidCandidates()) {
			s = s == null ? org.session(sid) : s;
		}
		if (!p.equals("/m_join") && !p.equals("/m_login/register_submit") && !p.equals("/imroam/chat")) {
			return new String[] { "404", "404", "<p>页面不存在</p>" };
		} else if (s == null) {
			return new String[] { "401", "请先登录", "<p>会话已失效，请重新登录。</p>" };
		} else if (p.equals("/m_join")) {
			return join(r, s);
		} else if (p.equals("/m_login/register_submit")) {
			return createUnit(r, s);
		}
		return roam(s, r.ql("fid", 0));
	}

	private String[] forget(Req r, boolean email) {
		String field = email ? "email" : "mobile", label = email ? "邮箱" : "手机号";
		String contact = r.f(field).trim(), account = null;
		for (User u : org.users.values()) {
			if (account == null && !u.account.isEmpty() && !contact.isEmpty() && contact.equals(email ? u.email : u.mobile)) {
				account = u.account;
			}
		}
		String ask = form(r, new String[] { field, label, contact });
		if (contact.isEmpty()) {
			return new String[] { "200", "找回密码", ask };
		} else if (account == null) {
			return new String[] { "404", "找回密码", "<p>没有帐号绑定这个" + label + "。</p>" + ask };
		}
		String next = form(r, new String[] { field, null, contact }, new String[] { "code", "验证码", "" },
				new String[] { "password", "新密码", "" });
		if (r.f("code").isEmpty()) {
			send(contact);
			return new String[] { "200", "找回密码", "<p>验证码已发送到 " + NoticeServer.esc(contact) + "。</p>" + next };
		} else if (!r.f("code").trim().equals(codes.get(contact))) {
			return new String[] { "403", "找回密码", "<p>验证码错误。</p>" + next };
		} else if (r.f("password").isEmpty()) {
			return new String[] { "200", "找回密码", "<p>请输入新密码。</p>" + next };
		}
		codes.remove(contact);
		for (User u : org.users.values()) {
			if (u.account.equals(account)) {
				u.password = r.f("password");
			}
		}
		return new String[] { "200", "找回密码", "<p>帐号 " + NoticeServer.esc(account) + " 的密码已重设，请用新密码登录。</p>" };
	}

	/** 添加新身份: unit code, name and mobile of a member record without an account, then the code sent to that mobile. */
	private String[] join(Req r, Org.Session s) {
		String code = r.f("unitcode").trim(), name = r.f("name").trim(), mobile = r.f("mobile").trim();
		String ask = form(r, new String[] { "unitcode", "单位代码", code }, new String[] { "name", "姓名", name },
				new String[] { "mobile", "手机号", mobile });
		if (code.isEmpty() || name.isEmpty() || mobile.isEmpty()) {
			return new String[] { "200", "添加新身份", ask };
		}
		User rec = null;
		for (User u : org.users.values()) {
			Unit unit = org.units.get(u.unit);
			if (rec == null && u.account.isEmpty() && u.name.equals(name) && u.mobile.equals(mobile) && code.equalsIgnoreCase(unit.code)) {
				rec = u;
			}
		}
		if (rec == null) {
			return new String[] { "404", "添加新身份", "<p>没有找到待加入的成员信息。</p>" + ask };
		}
		String next = form(r, new String[] { "unitcode", null, code }, new String[] { "name", null, name },
				new String[] { "mobile", null, mobile }, new String[] { "code", "验证码", "" });
		if (r.f("code").isEmpty()) {
			send(mobile);
			return new String[] { "200", "添加新身份", "<p>验证码已发送到 " + NoticeServer.esc(mobile) + "。</p>" + next };
		} else if (!r.f("code").trim().equals(codes.get(mobile))) {
			return new String[] { "403", "添加新身份", "<p>验证码错误。</p>" + next };
		}
		codes.remove(mobile);
		rec.password = password(s.account);
		rec.account = s.account;
		rec.authcode = "";
		rec.updatetime = org.tick();
		return new String[] { "200", "添加新身份", "<p>已加入" + NoticeServer.esc(org.units.get(rec.unit).name) + "，身份：" + NoticeServer.esc(rec.name)
				+ "。返回选择身份，点刷新即可看到新身份。</p>" };
	}

	/** 创建单位: a unit (name, type) and its first member record, bound to the signed-in account. */
	private String[] createUnit(Req r, Org.Session s) {
		String unitname = r.f("unitname").trim(), name = r.f("name").trim(), mobile = r.f("mobile").trim();
		int type = "2".equals(r.f("unittype")) ? 2 : 1;
		if (unitname.isEmpty() || name.isEmpty()) {
			return new String[] { "200", "创建单位", form(r, new String[] { "unitname", "单位名称", unitname },
					new String[] { "unittype", "单位类型（1 学校，2 企业）", String.valueOf(type) }, new String[] { "name", "您的姓名", name },
					new String[] { "mobile", "手机号", mobile }) };
		}
		Unit unit = new Unit();
		unit.unitid = (int) org.nextId();
		unit.name = unitname;
		unit.shortname = unitname;
		unit.code = "U" + unit.unitid;
		unit.unittype = type;
		unit.updatetime = org.tick();
		org.units.put(unit.unitid, unit);
		User u = new User();
		u.uid = org.nextId();
		u.password = password(s.account);
		u.account = s.account;
		u.name = name;
		u.mobile = mobile;
		u.unit = unit.unitid;
		u.type = type == 1 ? 1 : 0;
		u.email = u.workid = u.duty = u.birthday = u.studentid = u.authcode = u.idcard = "";
		u.updatetime = org.tick();
		org.users.put(u.uid, u);
		return new String[] { "200", "创建单位", "<p>单位已创建：" + NoticeServer.esc(unitname) + "（单位代码 " + unit.code + "）。</p>"
				+ "<script>if (window.myjs) { myjs.create_unit_succeed('" + unit.unitid + "', " + JSONObject.quote(unitname) + "); }</script>" };
	}

	/** 云消息: the chat texts between the member and fid (without the font the program appends to each). */
	private String[] roam(Org.Session s, long fid) {
		User friend = org.users.get(fid);
		if (s.uid == 0 || friend == null) {
			return new String[] { "404", "云消息", "<p>没有这个联系人。</p>" };
		}
		StringBuilder b = new StringBuilder("<p>与" + NoticeServer.esc(friend.name) + "的聊天记录</p><ul>");
		java.util.List<Object[]> list = ImsServer.get().history(s.uid, fid);
		for (Object[] m : list) {
			String text = (String) m[3];
			b.append("<li><b>").append(NoticeServer.esc(org.users.get((Long) m[0]).name)).append("</b> <small>")
					.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Integer) m[2] * 1000L))).append("</small><br>")
					.append(NoticeServer.esc(text.contains("&<font>") ? text.substring(0, text.indexOf("&<font>")) : text)).append("</li>");
		}
		return new String[] { "200", "云消息", list.isEmpty() ? "<p>没有云消息。</p>" : b.append("</ul>").toString() };
	}

	/** The account's password (its member records' or, bound to none yet, its own), and the account is bound from now on. */
	private String password(String account) {
		String[] loose = org.looseAccounts.remove(account);
		return loose != null ? loose[0] : org.byAccount(account).password;
	}

	/** A new code for a mobile or e-mail, written to the log as the stand-in's "sending". */
	private void send(String contact) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(contact, code);
		System.out.println("[standin] verification code for " + contact + ": " + code);
	}

	/** A form posted back to this page (its query kept: the sid); fields {name, label (null: hidden), value}. */
	private static String form(Req r, String[]... fields) {
		String query = r.ex.getRequestURI().getRawQuery();
		StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + r.path + (query == null ? "" : "?" + NoticeServer.esc(query)) + "\">");
		for (String[] f : fields) {
			String input = "<input name=\"" + f[0] + "\" value=\"" + NoticeServer.esc(f[2]).replace("\"", "&quot;") + "\"";
			b.append(f[1] == null ? input + " type=\"hidden\">" : "<p>" + f[1] + "<br>" + input + "></p>");
		}
		return b.append("<p><input type=\"submit\" value=\"提交\"></p></form>").toString();
	}
}
