package com.nd.teamfile;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A group's file list fetched from a loopback file server of this test, stored in FileDb and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamFileListTest {
	private HttpServer server;
	private String cookie;

	@Before
	public void setUp() throws Exception {
		for (Object[] f : new Object[][] { { LoginPro.class, "mInstance" }, { OperUserInfo.class, "mInstance" },
				{ NdLoginConst.class, "mUserInfo" }, { FileDb.class, "sInstance" }, { TeamFile.class, "_instance" },
				{ TeamFileManager.class, "_instance" }, { AutoLoginHttpRequest.class, "_instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				cookie = ex.getRequestHeaders().getFirst("Cookie");
				String uri = ex.getRequestURI().toString();
				String body;
				if (uri.startsWith("/gshare/list?gid=5&category=0")) {
					body = "{\"list\":[{\"fid\":\"f1\",\"name\":\"计划.doc\",\"gid\":5,\"size\":2048,\"uid\":7002,\"create_time\":1000,\"state\":1},"
							+ "{\"fid\":\"f2\",\"name\":\"notes.txt\",\"gid\":5,\"size\":10,\"uid\":7001,\"create_time\":2000,\"state\":1}]}";
				} else if (uri.startsWith("/user/info?uid=")) {
					String uid = uri.substring("/user/info?uid=".length());
					body = "{\"uid\":" + uid + ",\"username\":\"" + ("7002".equals(uid) ? "李四" : "张三") + "\"}";
				} else {
					body = "{\"code\":404,\"msg\":\"no such path\"}";
				}
				byte[] out = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(body.startsWith("{\"code\"") ? 404 : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		OapCom.getInstance(app).setOapUrl("http://localhost:" + server.getAddress().getPort() + "/");
		UserInfo me = new UserInfo();
		me.setUserName("zhangsan");
		me.setOapUid(7001);
		me.setSessionId("sid-1");
		LoginPro.getInstance(app).setUserInfo(me);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void listFromServerIsStoredWithCreatorNamesAndReadBack() {
		Application app = RuntimeEnvironment.getApplication();
		FileInfoList shown = TeamFileManager.getInstance(app).getFileInfoList(5, true, 0);
		assertEquals(2, shown.size());
		assertEquals("notes.txt", shown.get(0).getName());
		assertEquals("李四", shown.get(1).getCreateUsername());
		assertEquals("sid=sid-1", cookie);

		FileInfoList stored = FileDb.getInstance(app).getFileInfoList(5);
		assertEquals(2, stored.size());
		assertEquals("f2", stored.get(0).getId());
		assertEquals("张三", stored.get(0).getCreateUsername());
		assertEquals("计划.doc", stored.get(1).getName());
		assertEquals(2048L, stored.get(1).getSize());
		assertEquals(7002L, stored.get(1).getCreaterUid());
		assertEquals("李四", FileDb.getInstance(app).getUser(7002).getName());
		// a second, non-forced read is served from the database
		server.stop(0);
		assertEquals(2, TeamFileManager.getInstance(app).getFileInfoList(5, false, 0).size());
	}
}
