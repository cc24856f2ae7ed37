/*
 * Stand-in, not the product: the home-page visitors service (api.homeservice.example/interf.php,
 * `code=homeinterviewadd` records that fuid visited tuid's home page, `code=homeinterview` lists
 * tuid's latest visitors, newest first, one entry per visitor). Seeded from visitors-seed.json.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class VisitorServer implements HttpHandler {
	private static VisitorServer instance;
	final List<long[]> visits = new ArrayList<long[]>(); // {tuid, fuid, dateline}

	public static synchronized VisitorServer start() throws IOException {
		if (instance == null) {
			instance = new VisitorServer(BlogHttp.seed("visitors-seed.json"));
			HttpFront.register(instance, "api.homeservice.example");
		}
		return instance;
	}

	VisitorServer(JSONObject seed) {
		long now = System.currentTimeMillis() / 1000L;
		JSONArray a = seed.optJSONArray("visits");
		for (int i = 0; i < a.length(); i++) {
			JSONObject v = a.optJSONObject(i);
			visits.add(new long[] {v.optLong("tuid"), v.optLong("fuid"), now - v.optLong("ago")});
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		long tuid = h.longParam("tuid", 0), fuid = h.longParam("fuid", 0);
		if (!h.path().endsWith("/interf.php")) {
			h.json(404, MicroblogServer.o("code", 404, "msg", "not found"));
		} else if (h.sid() == null || h.sid().isEmpty() || tuid <= 0) {
			h.json(400, MicroblogServer.o("code", 400, "msg", "参数错误"));
		} else if ("homeinterviewadd".equals(h.param("code"))) {
			synchronized (this) {
				if (fuid > 0 && fuid != tuid) {
					visits.removeIf(v -> v[0] == tuid && v[1] == fuid);
					visits.add(new long[] {tuid, fuid, System.currentTimeMillis() / 1000L});
				}
			}
			h.json(200, MicroblogServer.o("code", 0));
		} else if ("homeinterview".equals(h.param("code"))) {
			int pos = (int) h.longParam("pos", 0), size = (int) h.longParam("size", 100);
			JSONArray list = new JSONArray();
			int total = 0;
			synchronized (this) {
				List<long[]> mine = new ArrayList<long[]>();
				for (long[] v : visits) {
					if (v[0] == tuid) {
						mine.add(v);
					}
				}
				mine.sort((a, b) -> Long.compare(b[2], a[2]));
				total = mine.size();
				for (int i = pos; i < mine.size() && i < pos + size; i++) {
					list.put(MicroblogServer.o("tuid", mine.get(i)[0], "fuid", mine.get(i)[1], "dateline", mine.get(i)[2]));
				}
			}
			h.json(200, MicroblogServer.o("code", 0, "data", MicroblogServer.o("total", total, "data", list)));
		} else {
			h.json(400, MicroblogServer.o("code", 400, "msg", "未知接口"));
		}
	}
}
