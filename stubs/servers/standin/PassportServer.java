/*
 * Stand-in, not the product: the passport sign-in service behind the login library
 * (com.nd.rj.common.login), at http://account.example/uaplogin/. "init" opens a sign-in session
 * (cookie "ps") and says whether a captcha is needed, "checkcode" returns the captcha image of that
 * session, "login" takes username, password (plain or the lower-case MD5 hex of its GB2312 bytes) and
 * checkcode and, when they match a seeded user or account, sets the passport cookie that the
 * organisation server's /passport/logincookie takes. After three wrong passwords for an account the
 * session's captcha must be given. Errors: 401 no sign-in session (init again), 403 wrong password or
 * captcha, 404 no such account; body {"code","msg","need_checkcode"}. "register" (no session needed) adds an
 * account bound to no member record (username, password as login takes it); 409 when the account exists.
 * The pages of forget/ (忘记密码?) are WebPages'.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class PassportServer implements HttpHandler {
	private static final Map<String, String> COOKIES = new HashMap<String, String>();
	private final Org org = Org.get();
	/** sign-in session -> the captcha last shown to it. */
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Integer> failures = new HashMap<String, Integer>();
	/** fixed seed, as the join stand-in's: the same steps in a new run get the same captchas */
	private final Random random = new Random(19);

	/** The account signed in by a cookie, given as the value or as "name=value; ..." pairs. */
	static String accountOfCookie(String cookie) {
		synchronized (COOKIES) {
			for (String c : cookie.split(";")) {
				String v = c.substring(c.indexOf('=') + 1).trim();
				if (COOKIES.containsKey(v)) {
					return COOKIES.get(v);
				}
			}
			return null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase();
		if (r.path.contains("/forget/")) {
			WebPages.get().serve(r);
			return;
		}
		synchronized (org) {
			String ps = null;
			for (String c : r.sidCandidates()) {
				ps = captchas.containsKey(c) ? c : ps;
			}
			if (name.startsWith("init")) {
				ps = UUID.randomUUID().toString().replace("-", "");
				captchas.put(ps, "");
				ex.getResponseHeaders().add("Set-Cookie", "ps=" + ps + "; Path=/");
				r.sendJson(OapServer.o("code", 0, "need_checkcode", 0));
			} else if (name.startsWith("register")) {
				String account = r.f("username").trim();
				if (account.isEmpty() || r.f("password").isEmpty()) {
					fail(r, 400, "请输入帐号和密码", false);
				} else if (org.byAccount(account) != null || org.looseAccounts.containsKey(account)) {
					fail(r, 409, "帐号已存在", false);
				} else {
					org.looseAccounts.put(account, new String[] { r.f("password"), "" });
					r.sendJson(OapServer.o("code", 0, "account", account));
				}
			} else if (ps == null) {
				r.sendFail(401, "请先初始化");
			} else if (name.startsWith("checkcode")) {
				String code = String.valueOf(1000 + random.nextInt(9000));
				captchas.put(ps, code);
				r.send(200, "image/png", digits(code));
			} else if (name.startsWith("login")) {
				String account = r.f("username").isEmpty() ? r.f("account") : r.f("username");
				Integer failed = failures.get(account);
				boolean needCode = failed != null && failed >= 3;
				if (org.byAccount(account) == null && !org.looseAccounts.containsKey(account)) {
					fail(r, 404, "帐号不存在", false);
				} else if (needCode && (captchas.get(ps).isEmpty() || !captchas.get(ps).equalsIgnoreCase(r.f("checkcode").trim()))) {
					fail(r, 403, "验证码错误", true);
				} else if (org.checkAccount(account, r.f("password")) == null) {
					failures.put(account, failed == null ? 1 : failed + 1);
					fail(r, 403, "帐号或密码错误", failed != null && failed + 1 >= 3);
				} else {
					failures.remove(account);
					captchas.put(ps, "");
					String cookie = UUID.randomUUID().toString().replace("-", "");
					synchronized (COOKIES) {
						COOKIES.put(cookie, account);
					}
					ex.getResponseHeaders().add("Set-Cookie", "passport=" + cookie + "; Path=/");
					r.sendJson(OapServer.o("code", 0, "account", account));
				}
			} else {
				r.sendFail(404, "no such path " + r.path);
			}
		}
	}

	private static void fail(Req r, int status, String msg, boolean needCode) throws IOException {
		byte[] body = OapServer.o("code", status, "msg", msg, "need_checkcode", needCode ? 1 : 0).toString()
				.getBytes("UTF-8");
		r.send(status, "application/json; charset=utf-8", body);
	}

	/** The digits drawn as seven-segment figures (no fonts needed). */
	private static byte[] digits(String code) throws IOException {
		int[] seg = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
		BufferedImage img = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new java.awt.Color(0x1f3a93));
		for (int i = 0; i < code.length(); i++) {
			int s = seg[code.charAt(i) - '0'], x = 6 + i * 24, y = 4;
			int[][] bars = { { x + 2, y, 12, 3 }, { x + 14, y + 2, 3, 14 }, { x + 14, y + 18, 3, 14 }, { x + 2, y + 30, 12, 3 },
					{ x, y + 18, 3, 14 }, { x, y + 2, 3, 14 }, { x + 2, y + 15, 12, 3 } };
			for (int b = 0; b < 7; b++) {
				if ((s & (1 << b)) != 0) {
					g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
