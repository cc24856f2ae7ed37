/*
 * Stand-in, not the product: starts the organisation-side stand-in servers of this folder on
 * HttpFront (loopback port 80): the organisation server (oap.example), the album and share-file
 * services (sfs.example, share.example; their paths also work on oap.example) and the
 * passport sign-in (account.example); join() is the join/register service for the stand-in that
 * holds service.example. start() also lets the microblog stand-in take the organisation's sessions.
 * Tests and the start command call start(); it runs once.
 */
package standin;

import java.io.IOException;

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
		HttpFront.register(new OapServer(files), "oap.example");
		HttpFront.register(files, "sfs.example", "share.example");
		HttpFront.register(new PassportServer(), "account.example");
		// the microblog takes the organisation's sessions
		final Org org = Org.get();
		MicroblogServer.sessionOwner = sid -> {
			synchronized (org) {
				Org.Session s = org.session(sid);
				return s == null || s.uid == 0 ? null : s.uid;
			}
		};
		started = true;
	}

	/** The join/register service, for the stand-in that holds service.example. */
	public static synchronized HttpHandler join() {
		if (join == null) {
			join = new JoinServer();
		}
		return join;
	}
}
