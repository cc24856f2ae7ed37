/*
 * Runs HttpCom against an in-process HttpServer on a free loopback port, whose one handler records
 * each request and answers with the status named by the path. startServer runs before each test
 * and stopServer after it, so each test gets a fresh server and base URL. The test sends a POST
 * and then GETs through one HttpCom holding a sid. It checks the parsed body, the exception class
 * and status code for each reply (through assertStatus), and what the server recorded.
 */
package com.nd.android.u.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

/** HttpCom against a loopback server: status codes, body reading and the sid on every request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpComTest {

	private HttpServer server;
	private String base;
	/**
	 * One entry per request in arrival order, as "METHOD path sid=header body"; the test reads it
	 * by index.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			seen.add(ex.getRequestMethod() + " " + path + " sid=" + ex.getRequestHeaders().getFirst("sid") + " " + body);
			// The path after the slash is the status to answer with, so "/404" answers 404.
			int code = Integer.parseInt(path.substring(1));
			// 299 is answered with status 200 and a body that is not JSON, so only asJSONObject
			// can fail; other codes get JSON echoing the code.
			byte[] reply = (code == 299 ? "not json" : "{\"code\":" + code + ",\"name\":\"张三\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(code == 299 ? 200 : code, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void statusCodesMapToResultOrExceptionAndSidTravels() throws Exception {
		HttpCom com = new HttpCom();
		com.setSid("s-42");

		JSONObject json = com.post(base + "200", new JSONObject().put("uid", 7)).asJSONObject();
		assertEquals("张三", json.getString("name"));
		assertEquals("POST /200 sid=s-42 {\"uid\":7}", seen.get(0));

		assertStatus(com, "401", HttpAuthException.class, 401);
		assertStatus(com, "403", HttpAuthException.class, 403);
		assertStatus(com, "500", HttpServerException.class, 500);
		assertStatus(com, "404", HttpException.class, 404);
		assertStatus(com, "299", ResponseException.class, 200);
		// Index 3 is the GET for 500, after the POST, 401 and 403; its body is empty.
		assertEquals("GET /500 sid=s-42 ", seen.get(3));
		assertEquals(6, seen.size());
	}

	/**
	 * getClass equality demands the exact class, so a subclass such as HttpAuthException never
	 * passes where HttpException is expected.
	 */
	private void assertStatus(HttpCom com, String path, Class<?> type, int code) {
		try {
			com.get(base + path).asJSONObject();
			fail(path);
		} catch (HttpException e) {
			assertEquals(type, e.getClass());
			assertEquals(code, e.getStatusCode());
		}
	}
}
