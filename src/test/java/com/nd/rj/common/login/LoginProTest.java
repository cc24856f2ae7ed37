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

/** Ticket login against a loopback passport server of this test: a good answer, then a refused ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginProTest {
	private HttpServer server;
	private final List<JSONObject> bodies = new ArrayList<JSONObject>();

	@Before
	public void setUp() throws Exception {
		ContactsSyncTest.clearStatics(new Object[][] {{LoginPro.class, "mInstance"}, {OperUserInfo.class, "mInstance"},
				{NdLoginConst.class, "mUserInfo"}});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/passport/loginticket", ex -> {
			JSONObject body;
			try {
				body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IOException(e);
			}
			bodies.add(body);
			boolean ok = "T-1".equals(body.optString("ticket"));
			byte[] out = (ok ? "{\"uap_sid\":\"sid-9\",\"uap_uid\":501,\"uid\":7001,\"unitid\":12,\"ticket\":\"T-2\"}"
					: "{\"code\":403,\"msg\":\"票据已失效\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ok ? 200 : 403, out.length);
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
	public void ticketAnswerBecomesTheSavedUserAndA403IsRefused() throws Exception {
		LoginPro pro = LoginPro.getInstance(RuntimeEnvironment.getApplication());
		UserInfo user = new UserInfo();
		user.setUserName("zhangsan");
		user.setTicket("T-1");
		StringBuilder receive = new StringBuilder();

		assertEquals(0, pro.userLoginByTicket(1, user, receive));
		assertEquals("sid-9", user.getSessionId());
		assertEquals(501L, user.getUapUid());
		assertEquals(7001L, user.getOapUid());
		assertEquals(12, user.getOapUnitId());
		assertEquals("T-2", user.getTicket());
		assertTrue(bodies.get(0).optString("blowfish").length() > 0);
		UserInfo saved = NdLoginplatform.getInstance(1).getLastUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("zhangsan", saved.getUserName());
		assertEquals("sid-9", saved.getSessionId());
		assertEquals(7001L, NdLoginConst.getUserInfo(1, RuntimeEnvironment.getApplication()).getOapUid());

		// the saved ticket was replaced by T-2, which the server refuses
		assertEquals(403, pro.userLoginByTicket(1, saved, 9, 8001L, receive));
		assertEquals(9, bodies.get(1).getInt("unitid"));
		assertEquals(8001L, bodies.get(1).getLong("uid"));
		StringBuilder err = new StringBuilder();
		assertEquals(R.string.nd_login_ticket_403, pro.userLoginByTicket(1, saved, null, err));
		assertEquals("sid-9", pro.getLastUserInfo().getSessionId());
	}
}
