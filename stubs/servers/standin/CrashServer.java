/*
 * Stand-in, not the product: the crash collector (api.crash-collect.example,
 * `CrashCollection/collect`). The body is a zlib-deflated JSON array of crash reports (sent as
 * bytes or as an ISO-8859-1 string, plain JSON also read); each report is stored and its crash_time
 * is echoed back. Reports of a known crash (crash-seed.json) are counted against it.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class CrashServer implements HttpHandler {
	private static CrashServer instance;
	final JSONObject seed;
	public final List<JSONObject> reports = new ArrayList<JSONObject>();

	public static synchronized CrashServer start() throws IOException {
		if (instance == null) {
			instance = new CrashServer(BlogHttp.seed("crash-seed.json"));
			HttpFront.register(instance, "api.crash-collect.example");
		}
		return instance;
	}

	CrashServer(JSONObject seed) {
		this.seed = seed;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		if (!h.path().endsWith("/CrashCollection/collect")) {
			h.json(404, "[]");
			return;
		}
		JSONArray in = parse(h.body);
		if (in == null) {
			h.json(400, "[]");
			return;
		}
		JSONArray accepted = new JSONArray();
		synchronized (this) {
			for (int i = 0; i < in.length(); i++) {
				JSONObject r = in.optJSONObject(i);
				if (r == null || !r.has("crash_time") || r.optString("crash_info").isEmpty() && r.optString("crash_type").isEmpty()) {
					continue;
				}
				JSONObject known = seed.optJSONObject("known").optJSONObject(r.optString("crash_stack_md5"));
				if (known != null) {
					MicroblogServer.put(known, "count", known.optInt("count") + 1);
				}
				reports.add(r);
				accepted.put(r.optLong("crash_time"));
			}
		}
		h.json(200, accepted);
	}

	static JSONArray parse(byte[] body) {
		byte[][] tries = {body, new String(body, StandardCharsets.UTF_8).getBytes(StandardCharsets.ISO_8859_1)};
		for (byte[] b : tries) {
			try {
				return new JSONArray(new String(BlogHttp.readAll(new InflaterInputStream(new ByteArrayInputStream(b))),
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				// not deflated this way
			}
		}
		try {
			return new JSONArray(new String(body, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}
}
