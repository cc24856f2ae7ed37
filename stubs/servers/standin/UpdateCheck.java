/*
 * Stand-in, not the product: the update check, `app/ver?appid=…&product=…&type=json` on
 * oap.example → {"ver","vername","url","md5","notes"} for the latest release of an app or product,
 * from update-seed.json, and the release's file at its url (`/download/<name>` on oap.example; md5 is the
 * file's). oap.example is the organisation stand-in's host: it is not registered here; that stand-in
 * hands `/app/ver` and `/download/…` requests to handle(…) and download(…).
 */
package standin;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class UpdateCheck implements HttpHandler {
	private static UpdateCheck instance;
	final JSONArray releases;

	public static synchronized UpdateCheck get() throws IOException {
		if (instance == null) {
			instance = new UpdateCheck(BlogHttp.seed("update-seed.json").optJSONArray("releases"));
		}
		return instance;
	}

	UpdateCheck(JSONArray releases) {
		this.releases = releases;
	}

	/** The latest release of the app (by appid) or of the product (by code), or null. */
	public JSONObject latest(String appid, String product) {
		JSONObject best = null;
		for (int i = 0; i < releases.length(); i++) {
			JSONObject r = releases.optJSONObject(i);
			boolean match = product != null && !product.isEmpty() ? product.equals(r.optString("product"))
					: String.valueOf(r.optInt("appid")).equals(appid);
			if (match && (best == null || r.optInt("ver") > best.optInt("ver"))) {
				best = r;
			}
		}
		return best == null ? null : MicroblogServer.o("ver", best.optInt("ver"), "vername", best.optString("vername"),
				"url", best.optString("url"), "md5", Org.md5(file(best)), "notes", best.optString("notes"));
	}

	/** The file of the release whose url ends in that name, or null. */
	public byte[] download(String name) {
		for (int i = 0; i < releases.length(); i++) {
			JSONObject r = releases.optJSONObject(i);
			if (r.optString("url").endsWith("/" + name)) {
				return file(r);
			}
		}
		return null;
	}

	private static byte[] file(JSONObject release) {
		return ("stand-in package " + release.optString("product") + " " + release.optString("vername") + "\n")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		JSONObject r = latest(h.param("appid"), h.param("product"));
		if (r == null) {
			h.json(404, MicroblogServer.o("code", 404, "msg", "应用不存在"));
		} else {
			h.json(200, r);
		}
	}
}
