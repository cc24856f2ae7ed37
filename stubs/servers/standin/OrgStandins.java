/*
 * Stand-in, not the product: starts the organisation-side stand-in servers of this folder on
 * HttpFront (loopback port 80): the organisation server (oap.example), the album and share-file
 * services (sfs.example, share.example; their paths also work on oap.example), the share relay
 * (share.example/share/), the passport sign-in (account.example), the web pages of portal.example,
 * oa.example and chat.example (WebPages), and the join/register service on service.example (whose other
 * paths go to the microblog stand-in, started here too). The microblog takes the organisation's
 * sessions and users and the album's photos, and the two keep one follow list and one profile.
 * Tests and the start command call start(); it runs once.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpHandler;

public final class OrgStandins {
	private static boolean started;
	private static JoinServer join;

	private OrgStandins() {
	}

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		FileServer files = new FileServer();
		final OapServer oap = new OapServer(files);
		HttpFront.register(oap, "oap.example");
		HttpFront.register(files, "sfs.example");
		// share.example is the album's host too: share/ is the share relay's
		final ShareServer share = new ShareServer(BlogHttp.seed("share-seed.json"));
		HttpFront.register(ex -> (ex.getRequestURI().getPath().startsWith("/share/") ? share : files).handle(ex), "share.example");
		HttpFront.register(new PassportServer(), "account.example");
		HttpFront.register(WebPages.get(), "portal.example", "oa.example", "chat.example");
		// service.example is the microblog's host too: join/ and register/ are ours, the rest is the microblog's
		final MicroblogServer blog = MicroblogServer.start();
		final HttpHandler joins = join();
		HttpFront.register(ex -> {
			String path = ex.getRequestURI().getPath();
			(path.contains("/join/") || path.contains("/register/") ? joins : blog).handle(ex);
		}, "service.example");
		// the microblog takes the organisation's sessions
		final Org org = Org.get();
		MicroblogServer.sessionOwner = sid -> {
			synchronized (org) {
				Org.Session s = org.session(sid);
				return s == null || s.uid == 0 ? null : s.uid;
			}
		};
		// its users are the organisation's, its photos the album's
		MicroblogServer.orgUsers = () -> {
			synchronized (org) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Org.User u : org.users.values()) {
					list.add(MicroblogServer.o("uid", u.uid, "username", u.account, "nickname", u.name, "gender", u.gender,
							"unitid", u.unit, "qid", String.valueOf(u.unit), "email", u.email, "mobilephone", u.mobile,
							"bday", u.birthday, "signature", u.signature, "level", 1));
				}
				return list;
			}
		};
		// one follow list: a follow the microblog makes or drops is the organisation's too
		MicroblogServer.followChanged = (from, to) -> {
			synchronized (org) {
				oap.followed(from, to, blog.follows(from, to));
			}
		};
		// one profile: the microblog's answer carries the organisation's record, and what it saves is the organisation's
		MicroblogServer.orgRecord = uid -> {
			synchronized (org) {
				Org.User u = org.users.get(uid);
				return u == null ? null : oap.userFull(u);
			}
		};
		MicroblogServer.profileChanged = (uid, keys) -> {
			synchronized (org) {
				Org.User u = org.users.get(uid);
				if (u != null) {
					oap.modify(u, keys);
				}
			}
		};
		MicroblogServer.albumPhotoOwner = pid -> {
			synchronized (org) {
				return files.photoOwner(pid);
			}
		};
		started = true;
	}

	/** The join/register service. */
	private static synchronized HttpHandler join() {
		if (join == null) {
			join = new JoinServer();
		}
		return join;
	}
}
