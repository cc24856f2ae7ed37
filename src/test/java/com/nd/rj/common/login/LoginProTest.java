/*
 * Starts a loopback HttpServer on a free port that answers /passport/loginticket with 403 and an
 * error body, keeps each parsed request body, and points OapCom at that server. The test saves a
 * user through setUserInfo, then calls both userLoginByTicket overloads. The longer one must
 * return the HTTP code and send the unit id and uid; the shorter one must return a string resource
 * id. The saved session must survive both refusals. The login singletons are reset before each
 * test, and the server is stopped after it.
 */
package com.nd.rj.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.rj.common.R;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Ticket login against a loopback passport server of this test, which refuses the ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginProTest {
	private HttpServer server;
	/**
	 * Request bodies in arrival order, so index 0 is the first login call.
	 */
	private final List<JSONObject> bodies = new ArrayList<JSONObject>();

	@Before
	public void setUp() throws Exception {
		ContactsSyncTest.clearStatics(new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{NdLoginConst.class, "mUserInfo"}});
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// OapCom url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/passport/loginticket", ex -> {
			JSONObject body;
			try {
				body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				// HttpHandler.handle may only throw IOException, so a body that fails to parse is
				// wrapped.
				throw new IOException(e);
			}
			bodies.add(body);
			byte[] out = "{\"code\":403,\"msg\":\"票据已失效\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(403, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		OapCom.getInstance(RuntimeEnvironment.getApplication()).setOapUrl("http://localhost:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void aRefusedTicketIsToldAndLeavesTheSavedUser() throws Exception {
		LoginPro pro = LoginPro.getInstance(RuntimeEnvironment.getApplication());
		UserInfo saved = new UserInfo(); // as an earlier login saved it
		saved.setUserName("zhangsan");
		saved.setSessionId("sid-9");
		saved.setTicket("T-2");
		pro.setUserInfo(saved);

		// The overload taking a unit id and uid returns the raw status 403, and its request
		// carried unitid 9, uid 8001 and a non-empty blowfish field.
		assertEquals(403, pro.userLoginByTicket(1, saved, 9, 8001L, new StringBuilder()));
		assertTrue(bodies.get(0).optString("blowfish").length() > 0);
		assertEquals(9, bodies.get(0).getInt("unitid"));
		assertEquals(8001L, bodies.get(0).getLong("uid"));
		StringBuilder err = new StringBuilder();
		// The overload without those arguments reports the same refusal as the resource id of the
		// 403 message instead of the code.
		assertEquals(R.string.nd_login_ticket_403, pro.userLoginByTicket(1, saved, null, err));
		// A refused ticket must not replace the saved session id.
		assertEquals("sid-9", pro.getLastUserInfo().getSessionId());
	}
}
