/*
 * Stand-in, not the product: the join/register service of http://service.example/ (join/verify,
 * join/verifycheck, join/verifyidcard, register/loginjoin, register/regjoin) on the data of Org. A
 * member record of a unit (a seeded user without an account) is found by name and mobile or e-mail
 * (or id card); a verification code is "sent" (written to the console), checked, and the record is
 * bound to an existing account (loginjoin) or to a new one (regjoin), which is then signed in. The
 * record is proved by its code, its ID card (sent as verifycode) or an ID card check before; regjoin
 * without a password sends a code to the new account, which then comes back as verifycodeforjoin.
 * Every reply is HTTP 200 with {"code", "msg"}; code 200 is success. OrgStandins puts it on
 * service.example beside the microblog stand-in.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.Org.User;

final class JoinServer implements HttpHandler {
	private final Org org = Org.get();
	/** mobile or e-mail -> the code sent to it. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** member records whose ID card was checked (join/verifyidcard). */
	private final Set<Long> idChecked = new HashSet<Long>();
	/** fixed seed: the same steps in a new run get the same codes, as the log of the run before shows them */
	private final Random random = new Random(19);

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		JSONObject out;
		synchronized (org) {
			out = route(r.path.substring(r.path.lastIndexOf('/', r.path.lastIndexOf('/') - 1) + 1), r);
		}
		r.sendJson(out);
	}

	private static JSONObject reply(int code, String msg) {
		return OapServer.o("code", code, "msg", msg);
	}

	private String contact(Req r) {
		return r.f("mobile").isEmpty() ? r.f("email") : r.f("mobile");
	}

	/** The unbound member records of that name and contact (or id card). */
	private JSONArray records(Req r) {
		JSONArray list = new JSONArray();
		for (User u : org.users.values()) {
			boolean who = u.name.equals(r.f("name")) && (r.f("idcard").isEmpty()
					? !contact(r).isEmpty() && (contact(r).equals(u.mobile) || contact(r).equals(u.email))
					: r.f("idcard").equalsIgnoreCase(u.idcard));
			if (who && u.account.isEmpty()) {
				list.put(OapServer.o("unit_id", u.unit, "unitname", org.units.get(u.unit).name, "uid", u.uid));
			}
		}
		return list;
	}

	private JSONObject route(String p, Req r) {
		if (p.equals("join/verify")) {
			if (contact(r).isEmpty() || records(r).length() == 0) {
				return reply(404, "没有找到待加入的成员信息");
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(contact(r), code);
			System.out.println("[standin] verification code for " + contact(r) + ": " + code);
			return reply(200, "验证码已发送");
		} else if (p.equals("join/verifycheck") || p.equals("join/verifyidcard")) {
			if (p.endsWith("check") && !r.f("verifycode").equals(codes.get(contact(r)))) {
				return reply(403, "验证码错误");
			}
			JSONArray users = records(r);
			if (users.length() == 0) {
				return reply(404, "没有找到待加入的成员信息");
			}
			for (int i = 0; p.endsWith("idcard") && i < users.length(); i++) {
				idChecked.add(users.optJSONObject(i).optLong("uid"));
			}
			JSONObject o = reply(200, "");
			OapServer.put(o, "users", users);
			return o;
		} else if (p.equals("register/loginjoin") || p.equals("register/regjoin")) {
			boolean reg = p.endsWith("regjoin");
			String account = r.f("account").trim();
			User rec = org.users.get(Long.parseLong("0" + r.f("users[0][uid]").trim()));
			if (rec == null || !rec.account.isEmpty() || !rec.name.equals(r.f("name"))) {
				return reply(404, "没有找到待加入的成员信息");
			}
			boolean known = org.byAccount(account) != null || org.looseAccounts.containsKey(account);
			if (reg && (known || account.isEmpty())) {
				return reply(409, "帐号已存在");
			}
			if (reg && r.f("password").isEmpty()) {
				// no password yet: a code for the new account (a phone or e-mail other than the record's)
				String code = String.valueOf(100000 + random.nextInt(900000));
				codes.put(account, code);
				System.out.println("[standin] verification code for " + account + ": " + code);
				return reply(200, "验证码已发送");
			}
			// the record's code, its ID card (sent as verifycode) or an ID card check passed before; a new account its own code
			String v = r.f("verifycode");
			boolean record = v.equals(codes.get(contact(r))) || !rec.idcard.isEmpty() && (rec.idcard.equalsIgnoreCase(v)
					|| rec.idcard.equalsIgnoreCase(r.f("idcard")) || idChecked.contains(rec.uid));
			boolean own = !reg || account.equals(contact(r)) || r.f("verifycodeforjoin").equals(codes.get(account));
			if (!record || !own) {
				return reply(403, "验证码错误");
			}
			if (!reg && org.checkAccount(account, r.f("password")) == null) {
				return reply(403, "帐号或密码错误");
			}
			codes.remove(contact(r));
			codes.remove(account);
			idChecked.remove(rec.uid);
			String[] loose = org.looseAccounts.remove(account);
			rec.password = reg ? r.f("password") : loose != null ? loose[0] : org.byAccount(account).password;
			rec.account = account;
			rec.authcode = "";
			rec.updatetime = org.tick();
			Org.Session s = org.openSession(account);
			s.uid = rec.uid;
			JSONObject o = reply(200, "");
			OapServer.put(o, "logininfo", OapServer.o("sid", s.sid, "oap_uid", rec.uid, "unit_id", rec.unit, "uap_uid", rec.uid));
			return o;
		}
		return reply(404, "no such path " + p);
	}
}
