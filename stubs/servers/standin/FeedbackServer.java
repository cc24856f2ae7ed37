/*
 * Stand-in, not the product: the feedback service (api.feedback.example, `sendsuggest` and
 * `getanswer`, JSON bodies). Stores each question by product, device (localid) and question number,
 * checks the day's check code and answers questions from feedback-seed.json (earlier questions with
 * their answers). A new question has no answer; the start command's -Dfeedback.answer=TEXT answers
 * the questions of its run.
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class FeedbackServer implements HttpHandler {
	private static FeedbackServer instance;
	final JSONObject seed;
	/** Every question received or seeded: productid, localid, questno, quest, answer, … */
	public final List<JSONObject> questions = new ArrayList<JSONObject>();

	public static synchronized FeedbackServer start() throws IOException {
		if (instance == null) {
			instance = new FeedbackServer(BlogHttp.seed("feedback-seed.json"));
			HttpFront.register(instance, "api.feedback.example");
		}
		return instance;
	}

	FeedbackServer(JSONObject seed) {
		this.seed = seed;
		JSONArray a = seed.optJSONArray("questions");
		for (int i = 0; i < a.length(); i++) {
			questions.add(a.optJSONObject(i));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BlogHttp h = new BlogHttp(ex);
		JSONObject in = h.json();
		synchronized (this) {
			if (in == null) {
				h.json(400, MicroblogServer.o("code", 400, "msg", "请求格式错误"));
			} else if (h.path().endsWith("/sendsuggest")) {
				send(h, in);
			} else if (h.path().endsWith("/getanswer")) {
				answers(h, in);
			} else {
				h.json(404, MicroblogServer.o("code", 404, "msg", "not found"));
			}
		}
	}

	private void send(BlogHttp h, JSONObject in) throws IOException {
		String product = in.optString("productid"), local = in.optString("localid");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String check = BlogHttp.md5(product + "|" + local + "|" + day + "|" + seed.optString("salt"));
		if (!check.equalsIgnoreCase(in.optString("chkcode"))) {
			h.json(403, MicroblogServer.o("code", 403, "msg", "校验码错误"));
			return;
		}
		if (in.optString("quest").trim().isEmpty() || local.isEmpty()) {
			h.json(400, MicroblogServer.o("code", 400, "msg", "反馈内容不能为空"));
			return;
		}
		JSONObject q = MicroblogServer.o("productid", product, "product", in.optString("product"), "localid", local,
				"questno", in.optString("questno"), "quest", in.optString("quest"), "app_version", in.optString("app_version"),
				"type", in.optString("type"), "os", in.optString("os"), "os_version", in.optString("os_version"),
				"time", System.currentTimeMillis() / 1000L, "answer", System.getProperty("feedback.answer", ""));
		questions.add(q);
		h.json(200, MicroblogServer.o("code", 0, "msg", "提交成功", "questno", q.optString("questno")));
	}

	private void answers(BlogHttp h, JSONObject in) throws IOException {
		JSONArray nos = in.optJSONArray("vecquestno");
		JSONArray out = new JSONArray();
		for (JSONObject q : questions) {
			boolean asked = nos == null;
			for (int i = 0; nos != null && i < nos.length(); i++) {
				asked |= nos.optString(i).equals(q.optString("questno"));
			}
			if (asked && q.optString("productid").equals(in.optString("productid"))
					&& q.optString("localid").equals(in.optString("localid")) && !q.optString("answer").isEmpty()) {
				out.put(MicroblogServer.o("questno", q.optString("questno"), "quest", q.optString("quest"),
						"answer", q.optString("answer"), "time", q.optLong("time")));
			}
		}
		h.json(200, MicroblogServer.o("code", 0, "answers", out));
	}
}
