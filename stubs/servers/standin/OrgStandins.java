/*
 * Stand-in, not the product: starts the organisation-side stand-in servers of this folder on
 * HttpFront (loopback port 80): the organisation server (oap.example), the album and share-file
 * services (sfs.example, share.example; their paths also work on oap.example) and the
 * passport sign-in (account.example). Tests and the start command call start(); it runs once.
 */
package standin;

import java.io.IOException;

public final class OrgStandins {
	private static boolean started;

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
		started = true;
	}
}
