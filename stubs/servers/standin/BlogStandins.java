/*
 * Stand-in, not the product: starts the microblog stand-in and the other product service
 * stand-ins of this folder on HttpFront: feedback, crash collector, visitors, OA notices and weather.
 * (The update check answers on oap.example through the organisation stand-in.) Runs once.
 */
package standin;

import java.io.IOException;

public final class BlogStandins {
	private BlogStandins() {
	}

	public static synchronized void start() throws IOException {
		MicroblogServer.start();
		FeedbackServer.start();
		CrashServer.start();
		VisitorServer.start();
		NoticeServer.start();
		WeatherServer.start();
	}
}
