/*
 * Stand-in, not the product: the weather service (weather-api.example `getcityweather`, a JSON
 * POST of citycode, option and the day's check code). Answers current conditions, the forecast and
 * sunrise/sunset for the cities in weather-seed.json; a wrong check code is refused.
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class WeatherServer implements HttpHandler {
	private static WeatherServer instance;
	final JSONObject seed;

	public static synchronized WeatherServer start() throws IOException {
		if (instance == null) {
			instance = new WeatherServer(BlogHttp.seed("weather-seed.json"));
			HttpFront.register(instance, "weather-api.example");
		}
		return instance;
	}

	WeatherServer(JSONObject seed) {
		this.seed = seed;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		JSONObject in = h.json();
		if (!h.path().endsWith("/getcityweather") || in == null) {
			h.json(404, MicroblogServer.o("code", 404, "msg", "not found"));
			return;
		}
		String city = in.optString("citycode"), option = in.optString("option");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!BlogHttp.md5(city + "|" + option + "|" + day + "|" + seed.optString("key")).equalsIgnoreCase(in.optString("chkcode"))) {
			h.json(403, MicroblogServer.o("code", 403, "msg", "chkcode error"));
			return;
		}
		JSONObject c = seed.optJSONObject("cities").optJSONObject(city);
		if (c == null) {
			h.json(400, MicroblogServer.o("code", 400, "msg", "unknown city"));
			return;
		}
		JSONObject out = new JSONObject();
		for (String part : option.split(",")) {
			JSONObject v = c.optJSONObject(part.equals("weather") ? "weatherinfo" : part);
			if (v != null) {
				MicroblogServer.put(out, part.equals("weather") ? "weatherinfo" : part, v);
			}
		}
		if (out.optJSONObject("now") != null) {
			MicroblogServer.put(out.optJSONObject("now"), "sysdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		h.json(200, out);
	}
}
