/*
 * Stand-in, not the product: the share relay of the share library (com.nd.rj.common.microblogging),
 * share.example/share/. The real server signs in to third-party microblogs for the user and posts there;
 * here third-party sign-in is not available, so nothing is ever bound. index.php/login opens a session
 * {"sharesid"} (cookie sharesid; the apps' codes are not known here, so any app gets one), querysupports
 * lists the SNS types of share-seed.json [{"snstype","snsname"}], bind.php is the bind page that says
 * sign-in is not available; querybind, sharetext, shareimage, follow and isfollowed answer 411 (not bound),
 * unbind and logout 200. Without a session: 413.
 */
package standin;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class ShareServer implements HttpHandler {
	private final JSONObject seed;
	private final Set<String> sessions = new HashSet<String>();

	ShareServer(JSONObject seed) {
		this.seed = seed;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		String name = h.path().substring(h.path().lastIndexOf('/') + 1);
		if (name.equals("login")) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.add(sid);
			h.json(200, MicroblogServer.o("sharesid", sid));
		} else if (!sessions.contains(h.sid())) {
			h.json(413, MicroblogServer.o("code", 413, "msg", "session expired"));
		} else if (name.equals("bind.php")) {
			h.html(200, NoticeServer.page("关联帐号", "<p>此处无法登录第三方微博，不能关联。</p>"));
		} else if (name.equals("querysupports")) {
			h.json(200, seed.optJSONArray("snstypes"));
		} else if (name.equals("logout")) {
			sessions.remove(h.sid());
			h.json(200, MicroblogServer.o("code", 0));
		} else if (name.equals("unbind")) {
			h.json(200, MicroblogServer.o("code", 0));
		} else if (name.matches("querybind|sharetext|shareimage|follow|isfollowed")) {
			h.json(411, MicroblogServer.o("code", 411, "msg", "not bound"));
		} else {
			h.json(404, MicroblogServer.o("code", 404, "msg", "not found"));
		}
	}
}
